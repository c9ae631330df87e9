/*
 * Search criteria extending SearchRequest, plus an optional ACL filter; equality also compares the
 * inherited fields.
 */
package hu.briletix.winpa.messages.dao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = true)
@ToString
@Data
public class DepartSearchReq extends SearchRequest {
    private Integer id;
    private Integer division;
    private Integer book;
    private String kod;
    private String nev;
    private String megallapodasszam;
    private DivisionDepartSearchAclFilter aclFilter;
}
