/*
 * Adds no fields; equality also compares the inherited SearchRequest fields.
 */
package hu.briletix.winpa.postal;

import hu.briletix.winpa.messages.dao.SearchRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PostInfoSearchReq extends SearchRequest {
}
