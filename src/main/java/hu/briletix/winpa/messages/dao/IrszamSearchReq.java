/*
 * Adds country ISO code, irszam and telepules criteria; @Data generates accessors for these
 * package-visible fields.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class IrszamSearchReq extends SearchRequest {
    String orszagIsoKod;
    String irszam;
    String telepules;
}
