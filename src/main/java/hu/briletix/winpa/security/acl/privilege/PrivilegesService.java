/*
 * Answers department-level access questions for the current user and attaches matching ACL filters
 * to search requests. Holders of ADMIN, USER or IKTATO bypass ACLs entirely. Every other user is
 * checked against a department-id-to-privileges map kept in CustomWebAuthenticationDetails, which
 * loadAclPrivileges can build from AclMapper. Most methods read the Spring SecurityContextHolder,
 * so they need an authenticated request whose details are a CustomWebAuthenticationDetails.
 */
package hu.briletix.winpa.security.acl.privilege;

import hu.briletix.winpa.messages.dao.DepartSearchReq;
import hu.briletix.winpa.messages.dao.DivisionDepartSearchAclFilter;
import hu.briletix.winpa.messages.dao.DivisionSearchReq;
import hu.briletix.winpa.messages.dao.EkiSearchReq;
import hu.briletix.winpa.messages.dao.FrankingSearchAclFilter;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.model.DepartMapper;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.acl.AclMapper;
import hu.briletix.winpa.security.acl.PrivilegesForDepartModel;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.Role;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class PrivilegesService {

    @Autowired
    AclMapper aclMapper;

    @Autowired
    DepartMapper departMapper;

    /**
     * Builds the department-id-to-privileges map; a null user gives an empty map, and if a
     * department id repeats, the later row overwrites the earlier one.
     */
    public HashMap<Integer, HashSet<Privilege>> loadAclPrivileges(UserModel userModel) {
        HashMap<Integer, HashSet<Privilege>> privilegesForDepartments = new HashMap<>();
        if (userModel != null) {
            Integer idUser = userModel.getId();
            List<PrivilegesForDepartModel> result = aclMapper.getUserAclPrivilegesForDeparts(idUser);
            result.forEach(item -> privilegesForDepartments.put(item.getId(), item.getPrivileges()));
        }
        return privilegesForDepartments;
    }

    public boolean hasPrivilegeForDepart(Integer idDepart, Privilege privilege) {
        // These three roles are granted every privilege on every department without consulting the
        // map.
        if (hasAnyRole(List.of(Role.ROLE_ADMIN, Role.ROLE_USER, Role.ROLE_IKTATO))) {
            return true;
        }
        // The cast throws ClassCastException if the authentication details are of another type.
        HashMap<Integer, HashSet<Privilege>> privilegesForDepartments = ((CustomWebAuthenticationDetails) SecurityContextHolder.getContext().getAuthentication()
                .getDetails()).getPrivilegesForDepartments();
        if (privilegesForDepartments == null) {
            return false;
        }
        HashSet<Privilege> grantedPrivileges = privilegesForDepartments.get(idDepart);
        if (grantedPrivileges == null) {
            return false;
        }
        // Example: with the map {5:{READ}}, (5, READ) gives true, (5, WRITE) gives false and (7,
        // READ) gives false.
        return grantedPrivileges.contains(privilege);
    }

    /**
     * Matches by comparing authority strings exactly.
     */
    public boolean hasRole(Role role) {
        return SecurityContextHolder.getContext().getAuthentication().getAuthorities().stream()
                .anyMatch(a -> a.getAuthority().equals(role.getAuthority()));
    }

    /**
     * Static so it can be used without an instance; it returns true when the user's authority
     * strings and the roles' authority strings share at least one entry.
     */
    public static boolean hasAnyRole(Collection<Role> roles) {
        return !Collections.disjoint(
                SecurityContextHolder.getContext().getAuthentication().getAuthorities().stream().map(GrantedAuthority::getAuthority).toList(),
                roles.stream().map(Role::getAuthority).toList());
    }

    public List<Integer> getDepartIdsForPrivilege(Privilege privilege) {
        if (hasAnyRole(List.of(Role.ROLE_ADMIN, Role.ROLE_USER, Role.ROLE_IKTATO))) {
            // Unrestricted roles get every department id from the ACL tables rather than the ids
            // in their map.
            return aclMapper.allDepartIds();
        }
        HashMap<Integer, HashSet<Privilege>> privilegesForDepartments = ((CustomWebAuthenticationDetails) SecurityContextHolder.getContext().getAuthentication()
                .getDetails()).getPrivilegesForDepartments();
        // Example: the map {5:{READ}, 7:{WRITE}} with READ gives [5]; the order follows HashMap
        // iteration.
        return privilegesForDepartments.entrySet().stream().filter(e -> e.getValue().contains(privilege)).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    public List<Integer> getDepartIdsByFrankingIds(List<Integer> frankingIdList) {
        return aclMapper.departIdsByFrankingIds(frankingIdList);
    }

    /**
     * Reads the id from the UserModel stored in the authentication details, so that model must be
     * set.
     */
    private Integer getUserId() {
        return ((CustomWebAuthenticationDetails) SecurityContextHolder.getContext().getAuthentication().getDetails())
                .getUserModel().getId();
    }

    /**
     * A null ACL filter means no restriction; unrestricted roles get one and return early.
     */
    public void setAclFilterOn(FrankingSearchReq request) {
        if (hasAnyRole(List.of(Role.ROLE_ADMIN, Role.ROLE_USER, Role.ROLE_IKTATO))) {
            request.setAclFilter(null);
            return;
        }
        FrankingSearchAclFilter filter = new FrankingSearchAclFilter();
        // Searches are limited to departments where the user holds READ.
        filter.setDepartIdList(getDepartIdsForPrivilege(Privilege.READ));
        // csak privát felhasználóknak küldjünk felhasználó azonosítót
        filter.setIdUser(
                hasAnyRole(List.of(Role.ROLE_PRIVATE_USER, Role.ROLE_PRIVATE_IKTATO))
                    ? getUserId() : null);
        request.setAclFilter(filter);
    }

    /**
     * Reuses the caller's filter only when it names a privilege, filling in the current user id on
     * that same object. Otherwise it returns null, which leaves the search unfiltered even for
     * restricted users.
     */
    private DivisionDepartSearchAclFilter getDivisionDepartSearchAclFilter(DivisionDepartSearchAclFilter filter) {
        if (hasAnyRole(List.of(Role.ROLE_ADMIN, Role.ROLE_USER, Role.ROLE_IKTATO))) {
            return null;
        }
        if (filter != null && filter.getForPrivilege() != null) {
            filter.setIdUser(getUserId());
            return filter;
        }
        return null;
    }

    public void setAclFilterOn(DivisionSearchReq request) {
        request.setAclFilter(getDivisionDepartSearchAclFilter(request.getAclFilter()));
    }

    public void setAclFilterOn(DepartSearchReq request) {
        request.setAclFilter(getDivisionDepartSearchAclFilter(request.getAclFilter()));
    }

    /**
     * The logic matches the FrankingSearchReq overload, and it builds the same
     * FrankingSearchAclFilter type for EKI searches.
     */
    public void setAclFilterOn(EkiSearchReq request) {
        if (hasAnyRole(List.of(Role.ROLE_ADMIN, Role.ROLE_USER, Role.ROLE_IKTATO))) {
            request.setAclFilter(null);
            return;
        }
        FrankingSearchAclFilter filter = new FrankingSearchAclFilter();
        filter.setDepartIdList(getDepartIdsForPrivilege(Privilege.READ));
        // csak privát felhasználóknak küldjünk felhasználó azonosítót
        filter.setIdUser(
                hasAnyRole(List.of(Role.ROLE_PRIVATE_USER, Role.ROLE_PRIVATE_IKTATO))
                        ? getUserId() : null);
        request.setAclFilter(filter);
    }

}
