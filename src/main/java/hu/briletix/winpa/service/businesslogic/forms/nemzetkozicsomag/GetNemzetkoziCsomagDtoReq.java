/*
 * A request that carries an idFranking value; equality also compares the fields inherited from
 * Request.
 */
package hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag;

import hu.briletix.winpa.messages.Request;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class GetNemzetkoziCsomagDtoReq extends Request {
    private Integer idFranking;

    /**
     * The legacyRequest flag is stored through the setter inherited from Request.
     */
    public GetNemzetkoziCsomagDtoReq(Integer idFranking, Boolean legacyRequest) {
        this.setIdFranking(idFranking);
        this.setLegacyRequest(legacyRequest);
    }
}
