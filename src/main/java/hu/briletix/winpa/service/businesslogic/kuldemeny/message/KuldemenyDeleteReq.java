package hu.briletix.winpa.service.businesslogic.kuldemeny.message;

import hu.briletix.winpa.messages.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Names the import_level item to delete, by foreign id (idegen azonosító) or, failing that, by uuid.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class KuldemenyDeleteReq extends Request
{
    /**
     * This id takes precedence; uuid names the item only when this is not given.
     */
    private String idegenAzonosito;
    private String uuid;
}
