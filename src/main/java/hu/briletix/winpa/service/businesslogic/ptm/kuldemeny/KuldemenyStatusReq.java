/*
 * Request wrapper holding one PtmKuldemeny; Lombok generates accessors and both constructors.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class KuldemenyStatusReq {
    private PtmKuldemeny kuldemeny;

}
