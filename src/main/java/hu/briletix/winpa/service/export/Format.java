/*
 * Lists the export formats, of which CSV is the only one.
 */
package hu.briletix.winpa.service.export;

public enum Format {
    CSV
}
