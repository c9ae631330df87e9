/*
 * Record of an uploaded import file: the upload time, a status of at most 20 characters, the file
 * name and the total record count. The class also declares three status strings for new, started
 * and finished files.
 */
package hu.briletix.winpa.model;

import jakarta.validation.constraints.Size;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ImportLevelFileModel extends Model {

    public static String STATUS_NEW = "new";
    public static String STATUS_STARTED = "started";
    public static String STATUS_FINISHED = "finished";

    Date uploadedStamp;
    @Size(max = 20)
    String status;
    @Size(max = 254)
    String fileName;
    Integer totalRecordCount;
    String unreadRagszamok;
    String deletedRagszamok;

}
