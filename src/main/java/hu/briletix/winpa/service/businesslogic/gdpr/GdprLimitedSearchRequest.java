/*
 * Adds a nullable row limit to the inherited search request, and Lombok's equality also compares
 * the parent's fields.
 */
package hu.briletix.winpa.service.businesslogic.gdpr;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GdprLimitedSearchRequest extends GdprSearchReq {

    private Integer rowLimit;

}
