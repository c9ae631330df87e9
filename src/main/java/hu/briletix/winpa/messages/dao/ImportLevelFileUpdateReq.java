package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.model.ImportLevelFileModel;

import lombok.Data;

/**
 * The item is matched to the stored row by its id.
 */
@Data
public class ImportLevelFileUpdateReq {
    /**
     * Holds the whole model; it is null when the body omits item.
     */
    private ImportLevelFileModel item;
}
