package hu.briletix.winpa.messages.dao;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The paging of SearchRequest plus an optional ACL filter.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DivisionSearchReq extends SearchRequest {
    /**
     * Set by PrivilegesService.setAclFilterOn; null means no ACL restriction.
     */
    private DivisionDepartSearchAclFilter aclFilter;
}
