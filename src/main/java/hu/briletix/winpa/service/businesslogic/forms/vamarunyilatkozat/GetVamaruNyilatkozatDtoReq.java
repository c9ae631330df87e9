/*
 * Request message that carries one franking id, built once per id when declaration data is loaded
 * for PDF generation.
 */
package hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat;

import hu.briletix.winpa.messages.Request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class GetVamaruNyilatkozatDtoReq extends Request {

    private Integer idFranking;

    /**
     * Sets the inherited legacy flag through its setter, because Lombok's all-args constructor
     * takes only this class's own field.
     */
    public GetVamaruNyilatkozatDtoReq(Integer idFranking, Boolean legacyRequest) {
        setIdFranking(idFranking);
        setLegacyRequest(legacyRequest);
    }

}
