package hu.briletix.winpa.controller.businesslogic;

import java.util.List;

import lombok.Data;

/**
 * Ids of the franking items a form is made for. The field is package-visible: PDFFormsController
 * reads it directly.
 */
@Data
public class FrankingIdListReq {
    /**
     * There is no default value, so the list stays null when the body omits it.
     */
    List<Integer> idList;
}
