/*
 * Response payload for one item: the item, its status, the label number type, and lists of types,
 * places and services. Lombok's @Data generates accessors, and equality includes the inherited
 * Response fields.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.ptm.dto.HelyDto;
import hu.briletix.winpa.service.businesslogic.ptm.dto.PtmKuldemenyDto;
import hu.briletix.winpa.service.businesslogic.ptm.dto.SzolgaltatasDto;
import hu.briletix.winpa.service.businesslogic.ptm.dto.TipusDto;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatus;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamType;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class PtmResp extends Response {
    PtmKuldemenyDto kuldemeny;
    KuldemenyStatus kuldemenyStatus;
    RagszamType ragszamType;
    List<TipusDto> listTipusok;
    List<HelyDto> listHelyek;
    List<SzolgaltatasDto> listSzolgaltatasok;
}
