/*
 * Export result that adds the exported files to the inherited Response fields; equality also
 * compares those inherited fields.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

import hu.briletix.winpa.messages.Response;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.File;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class EkiExportResp extends Response {
    List<File> exportedFileList;
}
