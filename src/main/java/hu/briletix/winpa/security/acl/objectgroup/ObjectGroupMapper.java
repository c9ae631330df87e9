/*
 * MyBatis mapper for object_group rows and for the ACL rows that refer to a group by name. Only
 * listObjectGroups has its SQL inline; the other methods carry no annotation here.
 */
package hu.briletix.winpa.security.acl.objectgroup;

import java.util.ArrayList;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ObjectGroupMapper {

    public void insertObjectGroupMember(String name, ObjectGroupMember objectGroupMember);

    public void updateObjectGroup(ObjectGroupDto item);

    public void removeAclsForGroup(String objectGroupName);

    public void removeObjectGroup(String objectGroupName);

    public ArrayList<ObjectGroupMember> getObjectGroup(String objectGroupName);

    /**
     * DISTINCT is needed because the service inserts one object_group row per member under the
     * same group name.
     */
    @Select("SELECT DISTINCT dg.name from object_group dg order by dg.name")
    ArrayList<String> listObjectGroups();

    public void renameObjectGroupOnAcls(String oldName, String newName);

    public void renameObjectGroup(String oldName, String newName);
}
