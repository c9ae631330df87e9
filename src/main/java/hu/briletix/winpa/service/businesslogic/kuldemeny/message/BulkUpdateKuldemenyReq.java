/*
 * Request message bundling the values for a bulk update of records chosen by id; Lombok generates
 * the accessors, and its equality also compares the fields inherited from Request.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.message;

import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.service.businesslogic.ptm.dto.PtmKuldemenyDto;
import hu.briletix.winpa.service.businesslogic.ragszam.GenerationMode;

import java.util.ArrayList;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BulkUpdateKuldemenyReq extends Request
{
    /**
     * Declared as ArrayList rather than List, so the generated setter accepts only that concrete
     * type.
     */
    private ArrayList<Integer>  idFrankingList;
    private GenerationMode      generationMode;
    private String              newRagszamok;
    private Integer             newIdFeladojegyzek;
    private Integer             newIdDepartment;
    private PtmKuldemenyDto     ptmKuldemeny;
    private Date                newFrankingDate;
    private String              csomagUgyfelKod;
}
