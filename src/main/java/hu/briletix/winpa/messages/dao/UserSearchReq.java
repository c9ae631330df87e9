package hu.briletix.winpa.messages.dao;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Search request of the users; paging and ordering come from the inherited params.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserSearchReq extends SearchRequest {
}
