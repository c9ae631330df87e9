/*
 * MyBatis mapper for the object_group rows, which tie a group name to member records, and for the
 * references to a group in ACL rows. Only listObjectGroups carries its SQL in an annotation.
 */
package hu.briletix.winpa.security.objectgroup;

import java.util.ArrayList;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ObjectGroupMapper {
    ArrayList<ObjectGroupMember> getObjectGroup(String groupName);

    /**
     * DISTINCT is needed because a name repeats once for each of its member rows.
     */
    @Select("SELECT DISTINCT dg.name from object_group dg order by dg.name")
    ArrayList<String> listObjectGroups();

    void updateObjectGroup(ObjectGroupDto objectGroup);

    void removeObjectGroup(String groupName);

    void removeAclsForGroup(String groupName);

    void insertObjectGroupMember(String groupName, ObjectGroupMember member);

    void renameObjectGroup(String oldName, String newName);

    void renameObjectGroupOnAcls(String oldName, String newName);
}
