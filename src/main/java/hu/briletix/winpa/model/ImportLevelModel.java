/*
 * Persistent form of an import level. It extends ImportLevelDto with processing and MAK check
 * columns, length-limited identifiers and the shipment DTO kept as a string.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelDto;

import jakarta.validation.constraints.Size;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ImportLevelModel extends ImportLevelDto {

    public static String MAK_STATUS_CHECKED = "checked";
    public static String MAK_STATUS_DELETED = "deleted";

    Date processed;
    @Size(max = 1)
    String allapot;
    @Size(max = 36)
    String uuid;
    @Size(max = 10)
    String makStatus;
    Date makCheckDate;
    Integer makIdFile;
    @Size(max = 36)
    String idegenAzonosito;
    String kuldemenyDto;

    /**
     * Always returns true, overriding whatever ImportLevelDto decides.
     */
    @Override
    public boolean isIdUserGenerated() {
        return true;
    }
}
