/*
 * Carries an EFJ file's name, folder and Base64 content; Lombok adds accessors, and equality
 * includes Response fields.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetEfjResp extends Response {

    private String efjFileName;
    private String efjFilePath;
    private String efjFileBase64;
}
