/*
 * Holds one place read from XML, adding only tipus; its id and portfolio come from
 * PtmObjectBaseClass, and Helyek reads and sets them.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely;

import hu.briletix.winpa.service.businesslogic.ptm.PtmObjectBaseClass;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code include the inherited fields as well as tipus.
 */
@Data
@EqualsAndHashCode(callSuper=true)
public class Hely extends PtmObjectBaseClass {

    public static final String REND_HELY = "REND_HELY";

    public static final String FELAD_HELY = "FELAD_HELY";
    public static final String FELAD_HELY_POSTA = "POSTA";
    public static final String FELAD_HELY_OLK = "OLK";

    private String tipus;

}
