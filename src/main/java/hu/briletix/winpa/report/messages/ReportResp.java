package hu.briletix.winpa.report.messages;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.report.dto.KimenoKulfoldiBelfoldiNormalAjanlottTerti;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Outgoing letters by domestic/foreign split: either the rows, or the same rows as a CSV file in
 * Base64.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ReportResp extends Response {
    private List<KimenoKulfoldiBelfoldiNormalAjanlottTerti> items;
    /**
     * The whole CSV file as Base64 text, which must be decoded before it is saved as a file.
     */
    private String csvFileBase64Format;
}
