/*
 * Reads a user's group privileges into a map and changes them through AclMapper, all restricted to
 * admins. Every change is audit-logged with the acting user's name from SecurityService and the
 * target user's username from DaoUserService. The three changing methods are transactional, so a
 * runtime exception in a later step rolls back mapper writes already made in the same call.
 */
package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.acl.objectgroup.ObjectGroupAclPrivilegesModel;
import hu.briletix.winpa.service.dao.DaoUserService;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AclService {

  private static final Logger log = LoggerFactory.getLogger(AclService.class);

  @Autowired
  AclMapper aclMapper;

  @Autowired
  DaoUserService daoUserService;

  @Autowired
  SecurityService securityService;

  @PreAuthorize("hasRole('ADMIN')")
  public UserAclPrivilegesDto getUserAclPrivileges(Integer idUser) {
    UserAclPrivilegesDto result = new UserAclPrivilegesDto();
    result.setIdUser(idUser);
    // Each returned row becomes one map entry keyed by group name. If two rows share a group name,
    // HashMap.put keeps the later one, and no rows give an empty map rather than null.
    List<ObjectGroupAclPrivilegesModel> resultList = aclMapper.getUserAclPrivilegesForGroups(idUser);
    result.setPrivileges(new HashMap<>());
    resultList.forEach(dap -> {
      result.getPrivileges().put(dap.getGroupName(), dap.getPrivileges());
    });
    return result;
  }

  @PreAuthorize("hasRole('ADMIN')")
  @Transactional
  public void updateUserAclPrivileges(UserAclPrivilegesDto userAclPrivilegesDto) {
    // Deleting every existing privilege before inserting the new ones makes this a full replace.
    // Because both happen in one transaction, a runtime exception from the username lookup or from
    // any insert also undoes the deletion. For example, {"A": [X, Y]} gives one delete, two
    // inserts and three log lines, the first logging "*, -*" for the removal of all.
    aclMapper.removeAllAclPrivilegesForUser(userAclPrivilegesDto.getIdUser());
    String username = daoUserService.findById(userAclPrivilegesDto.getIdUser()).getUsername();
    String currentUserName = securityService.getCurrentUserName();
    log.info("ACL: jogosultság módosítás {} felhasználó által (user, group, privilege): {}, *, -*", currentUserName, username);
    userAclPrivilegesDto.getPrivileges().forEach((groupName, privileges) -> {
      privileges.forEach(privilege -> {
        aclMapper.addAclPrivilege(userAclPrivilegesDto.getIdUser(), groupName, privilege);
        log.info("ACL: jogosultság módosítás {} felhasználó által (user, group, privilege): {}, {}, +{}", currentUserName,
            username, groupName, privilege.name());
      });
    });
  }

  @PreAuthorize("hasRole('ADMIN')")
  @Transactional
  public void removeAclPrivilege(UserAclPrivilegeRequest request)
  {
    // The row is deleted before the log arguments are built, and the username lookup inside those
    // arguments runs afterwards in the same transaction.
    aclMapper.removeAclPrivilege(request.getIdUser(), request.getGroupName(), request.getPrivilege());
    log.info("ACL: jogosultság törlés {} felhasználó által (user, group, privilege): {}, {}, -{}",
        securityService.getCurrentUserName(),
        daoUserService.findById(request.getIdUser()).getUsername(),
        request.getGroupName(),
        request.getPrivilege().name());
  }

  @PreAuthorize("hasRole('ADMIN')")
  @Transactional
  public void addAclPrivilege(UserAclPrivilegeRequest request) {
    // The insert runs first, and the log line is written only if it succeeds.
    aclMapper.addAclPrivilege(request.getIdUser(), request.getGroupName(), request.getPrivilege());
    log.info("ACL: jogosultság hozzáadás {} felhasználó által (user, group, privilege): {}, {}, +{}",
        securityService.getCurrentUserName(),
        daoUserService.findById(request.getIdUser()).getUsername(),
        request.getGroupName(),
        request.getPrivilege().name());
  }
}
