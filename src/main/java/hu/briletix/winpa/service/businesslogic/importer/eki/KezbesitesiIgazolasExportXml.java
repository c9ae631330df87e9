package hu.briletix.winpa.service.businesslogic.importer.eki;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * One entry of the EKI log file: file_path holds the PDF's path as written by the post office;
 * only its file name part is used. Other elements of the entry are skipped.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class KezbesitesiIgazolasExportXml {
    /**
     * Read from file_path through the mapper's snake_case naming, so renaming the field changes
     * which element is read.
     */
    private String filePath;
}
