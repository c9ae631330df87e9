/*
 * Update request that pairs one declaration DTO with the franking ids and uuid string it applies
 * to. Lombok generates the accessors, a builder and an equality check that includes the inherited
 * Request fields.
 */
package hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat;

import hu.briletix.winpa.messages.Request;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class UpdateVamaruNyilatkozatDtoReq extends Request {

    private VamaruNyilatkozatDto dto;
    private ArrayList<Integer> idFrankingList;
    private String uuidList;

}
