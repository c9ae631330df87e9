/*
 * MyBatis interface for reading and changing per-user ACL rows, with each method bound to the
 * mapped statement of the same name. AclService uses getUserAclPrivilegesForGroups,
 * removeAllAclPrivilegesForUser, addAclPrivilege and removeAclPrivilege.
 */
package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.security.acl.objectgroup.ObjectGroupAclPrivilegesModel;
import hu.briletix.winpa.security.acl.privilege.Privilege;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AclMapper {
  List<PrivilegesForDepartModel> getUserAclPrivilegesForDeparts(Integer idUser);

  List<ObjectGroupAclPrivilegesModel> getUserAclPrivilegesForGroups(Integer idUser);

  void removeAllAclPrivilegesForUser(Integer idUser);

  void removeAclPrivilege(Integer idUser, String groupName, Privilege privilege);

  void addAclPrivilege(Integer idUser, String groupName, Privilege privilege);

  List<Integer> departIdsByFrankingIds(List<Integer> frankingIds);

  List<Integer> allDepartIds();
}
