package hu.briletix.winpa.service.businesslogic.importer.level;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Answer of the CSV import: errors list the rows that stopped the import, warnings the columns
 * that were ignored; object is the import_level_file record of a successful import.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ImportLevelResp extends Response {
}
