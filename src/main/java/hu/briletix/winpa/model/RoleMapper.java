/*
 * MyBatis mapper that lists the roles.
 */
package hu.briletix.winpa.model;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface RoleMapper
{
	/**
	 * Rows with dead = 'T' are left out, and so are rows where dead is NULL, since NULL <> 'T' is
	 * not true in SQL.
	 */
	@Select("SELECT * FROM roles WHERE dead <> 'T' ORDER BY name")
	List<RoleModel> getList();
}
