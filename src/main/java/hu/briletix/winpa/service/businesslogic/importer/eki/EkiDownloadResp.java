package hu.briletix.winpa.service.businesslogic.importer.eki;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The stored PDF in Base64, with its original file name and its size in bytes.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EkiDownloadResp extends Response {
    /**
     * Left out of toString so that logging the response does not print the whole PDF.
     */
    @ToString.Exclude
    private String base64Content;
    private String fileName;
    private Long length;
}
