/*
 * Search criteria with a Lombok builder; the builder sets only id and idFranking, not inherited
 * SearchRequest fields.
 */
package hu.briletix.winpa.messages.dao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VamaruCn23SearchReq extends SearchRequest {
    Integer id;
    Integer idFranking;
}
