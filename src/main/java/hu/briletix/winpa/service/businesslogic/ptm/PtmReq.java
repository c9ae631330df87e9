/*
 * Lombok data holder for one request: a shipment with its weight, type, destination, service and
 * value fields, and a country ISO code.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;
import lombok.Data;

@Data
public class PtmReq {
    PtmKuldemeny kuldemeny;
    Integer suly;
    String tipusId;
    String helyId;
    String szolgId;
    Integer ertek;
    Integer utanvet;
    Integer tvMod;
    String orszagIsoKod;

}
