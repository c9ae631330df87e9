/*
 * Lombok @Data bean carrying the inputs for creating an EFJ: the type, the XML path, the record
 * id, the agreement, a time range, the start and end counter values, and the sender email.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.model.LicenceModel;

import java.io.File;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class CreateEfjReq {
	private EfjType efjType;
	private File efjXmlPath;
	private Integer idFeladojegyzek;
	private LicenceModel.Megallapodas megallapodas;
	private LocalDateTime startDateTime;
	private LocalDateTime endDateTime;
	private String krid;
	private String kezdoAllas;
	private String zaroAllas;
	private String feladoEmail;

}
