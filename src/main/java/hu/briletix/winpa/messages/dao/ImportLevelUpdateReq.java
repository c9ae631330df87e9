package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.model.ImportLevelModel;

import lombok.Data;

/**
 * The item is matched to the stored row by its uuid.
 */
@Data
public class ImportLevelUpdateReq {
    /**
     * Holds the whole model; it is null when the body omits item.
     */
    private ImportLevelModel item;
}
