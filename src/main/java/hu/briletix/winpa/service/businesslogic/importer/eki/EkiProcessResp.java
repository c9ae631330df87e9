/*
 * Processing result that extends Response with the root directory, the processed files and the
 * built EkiModel entries. Equality includes Response's own fields.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.model.EkiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class EkiProcessResp extends Response implements Serializable {

    private File rootDir;
    /**
     * Both lists start empty rather than null, so callers can add to them directly.
     */
    private List<File> processedEkiFilesList = new ArrayList<>();
    private List<EkiModel> ekiList = new ArrayList<>();
}
