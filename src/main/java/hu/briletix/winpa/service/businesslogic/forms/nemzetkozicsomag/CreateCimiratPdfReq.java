package hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag;

import hu.briletix.winpa.messages.Request;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Address labels of international parcels: the franking ids to print; legacyRequest is inherited
 * from Request.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CreateCimiratPdfReq extends Request {
    /**
     * Franking row ids. This class does no check for null, empty or duplicate ids.
     */
    private List<Integer> idList;
}
