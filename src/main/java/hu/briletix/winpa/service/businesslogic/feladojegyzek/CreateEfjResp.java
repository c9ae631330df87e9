/*
 * Response carrying a generated EFJ XML as text and as Base64, its file name, and the record
 * model; equals includes inherited Response fields, but toString omits them.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.model.FeladojegyzekekModel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class CreateEfjResp extends Response {

	private String efjXml;
	private String efjXmlFileName;
	private FeladojegyzekekModel feladojegyzekModel;
	private String efjXmlBase64;
}
