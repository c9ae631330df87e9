package hu.briletix.winpa.service.businesslogic.importer.efjxml;

import lombok.Data;
import lombok.ToString;

/**
 * A "feladott" EFJ XML sent back by the post office, to be imported: the file content in Base64,
 * its name (kept in the hashes table) and the owner/department the imported items get.
 */
@Data
public class FeladottXmlReq {
    /**
     * Left out of toString so that logging the request does not print the whole file.
     */
    @ToString.Exclude
    private String xmlBase64Format;
    private String fileName;
    private Integer userId;
    private Integer koltseghelyId;
}
