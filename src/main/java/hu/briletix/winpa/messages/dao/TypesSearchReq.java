/*
 * Types search with no criteria beyond the inherited params.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TypesSearchReq extends SearchRequest {
}
