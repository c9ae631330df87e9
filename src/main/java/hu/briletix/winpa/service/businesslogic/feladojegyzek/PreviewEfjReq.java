/*
 * Request for getEfjPreview, which reads idFeladojegyzek to find the stored preview; equality
 * includes Request fields.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PreviewEfjReq extends Request {

    private Integer idFeladojegyzek;
    private String kezdoAllas;
    private String zaroAllas;
}
