/*
 * Answers, for the user of the current HTTP request, whether a department or franking may be read,
 * written or deleted, and narrows search requests by the same rules. Because the service is
 * request-scoped, it loads the user's per-department privileges from AclMapper once after
 * construction and reuses that map for every check in the request. Users holding ROLE_USER,
 * directly or through the role hierarchy, bypass the ACL: the checks return true and franking
 * search filters are cleared.
 */
package hu.briletix.winpa.security.privilege;

import hu.briletix.winpa.messages.dao.DepartSearchReq;
import hu.briletix.winpa.messages.dao.DivisionDepartSearchAclFilter;
import hu.briletix.winpa.messages.dao.DivisionSearchReq;
import hu.briletix.winpa.messages.dao.FrankingSearchAclFilter;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.Role;
import hu.briletix.winpa.security.acl.AclMapper;
import hu.briletix.winpa.security.acl.PrivilegesForDepartModel;
import hu.briletix.winpa.service.dao.DaoFrankingService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.hierarchicalroles.RoleHierarchy;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.context.annotation.RequestScope;

@Service
@RequestScope
public class PrivilegesService {
	/**
	 * Maps a department id to its granted privileges; null when no user model was found.
	 */
	private HashMap<Integer, HashSet<Privilege>> privilegesForDepartments;
	private UserModel userModel;

	@Resource(name = "roleHierarchy")
	private RoleHierarchy roleHierarchy;

	@Autowired
	AclMapper aclMapper;

	@Autowired
	DaoFrankingService daoFrankingService;

	@Autowired
	ModelMapper modelMapper;

	@PostConstruct
	private void loadAclPrivileges() {
		// Requires an authenticated request whose details are a CustomWebAuthenticationDetails.
		userModel = ((CustomWebAuthenticationDetails) SecurityContextHolder
				.getContext()
				.getAuthentication()
				.getDetails())
				.getUserModel();

		// Without a user model the map stays null, which the hasPrivilege methods treat as no
		// privileges.
		if (userModel == null) return;
		Integer idUser = userModel.getId();

		List<PrivilegesForDepartModel> result = aclMapper
				.getUserAclPrivilegesForDeparts(idUser);

		privilegesForDepartments = new HashMap<>();
		// When a department id occurs twice, the set from the later row is kept.
		result.forEach(item -> {
			privilegesForDepartments.put(item.getId(), item.getPrivileges());
		});
	}

	public HashMap<Integer, HashSet<Privilege>> getPrivileges() {
		return privilegesForDepartments;
	}

	public boolean hasPrivilegeForDepart(Integer idDepart, Privilege privilege) {
		if (hasRole(Role.ROLE_USER)) return true;

		if (privilegesForDepartments == null) return false;

		HashSet<Privilege> grantedPrivileges = privilegesForDepartments.get(idDepart);
		if (grantedPrivileges == null) return false;

		return grantedPrivileges.contains(privilege);
	}

	public boolean hasRole(Role role) {
		// Expands the current authorities through the role hierarchy before comparing authority
		// strings, so any role that reaches ROLE_USER also counts as having it.
		return roleHierarchy
				.getReachableGrantedAuthorities(
						SecurityContextHolder.getContext().getAuthentication().getAuthorities()
				)
				.stream()
				.map(GrantedAuthority::getAuthority)
				.anyMatch(authority -> authority.equals(role.getAuthority()));
	}

	public boolean hasPrivilegeForFranking(Integer idFranking, Privilege privilege) {
		if (hasRole(Role.ROLE_USER)) return true;

		if (privilegesForDepartments == null) return false;
		FrankingModel frankingModel = daoFrankingService.findById(idFranking);

		// A franking is judged by the privileges of its department, whose id is the map key used
		// here.
		HashSet<Privilege> grantedPrivileges = privilegesForDepartments.get(frankingModel.getDepartment());
		if (grantedPrivileges == null) return false;

		return grantedPrivileges.contains(privilege);
	}

	private List<Integer> getDepartIdsForPrivilege(Privilege privilege) {
		// Example: {3=[READ, WRITE], 5=[WRITE]} with READ gives [3].
		return privilegesForDepartments.entrySet().stream()
				.filter(entry -> entry.getValue().contains(privilege))
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	private boolean isUserPrivate() {
		// True when none of ADMIN, USER or LIMITED is granted directly; unlike hasRole, this check
		// does not consult the hierarchy.
		return Collections.disjoint(
				SecurityContextHolder
						.getContext()
						.getAuthentication()
						.getAuthorities()
						.stream()
						.map(GrantedAuthority::getAuthority)
						.toList(),
				Arrays.asList(
						Role.ROLE_ADMIN.getAuthority(),
						Role.ROLE_USER.getAuthority(),
						Role.ROLE_LIMITED.getAuthority()
				)
		);
	}

	private Integer getUserId() {
		return userModel.getId();
	}

	/**
	 * A kérésre a felhasználó ACL jogosultságai alapján felépített új filtert állít be.
	 * USER szerepkör esetén a filter null lesz.
	 *
	 * @param request Egy {@link FrankingSearchReq} request objektum.
	 */
	public void setAclFilterOn(FrankingSearchReq request) {
		if (hasRole(Role.ROLE_USER)) {
			request.setAclFilter(null);
			return;
		}
		var filter = new FrankingSearchAclFilter();
		filter.setDepartIdList(getDepartIdsForPrivilege(Privilege.READ));
		// Private users are further limited to their own id, while other users are limited by
		// departments only.
		filter.setIdUser(isUserPrivate() ? getUserId() : null);

		request.setAclFilter(filter);
	}

	/**
	 * Az adott filtert az ACL szabályokkal felülírja.
	 *
	 * @param filter A kérés filtere, vagy null
	 * @return USER szerepkörnél, vagy jogosultság nélküli filternél null, egyébként a felhasználóval kiegészített filter
	 */
	private DivisionDepartSearchAclFilter getDivisionDepartSearchAclFilter(DivisionDepartSearchAclFilter filter) {
		if (hasRole(Role.ROLE_USER)) {
			return null;
		}

		if (filter == null || filter.getForPrivilege() == null) {
			return null;
		}
		// Any idUser sent with the request is replaced with the current user's id.
		filter.setIdUser(getUserId());
		return filter;
	}

	/**
	 * Az adott filtert az ACL szabályokkal felülírja.
	 *
	 * @param request Egy {@link DivisionSearchReq} request
	 */
	public void setAclFilterOn(DivisionSearchReq request) {
		// The request's own filter object is modified and set back, or replaced by null.
		request.setAclFilter(getDivisionDepartSearchAclFilter(request.getAclFilter()));
	}

	/**
	 * Az adott filtert az ACL szabályokkal felülírja.
	 *
	 * @param request Egy {@link DepartSearchReq} request
	 */
	public void setAclFilterOn(DepartSearchReq request) {
		request.setAclFilter(getDivisionDepartSearchAclFilter(request.getAclFilter()));
	}
}
