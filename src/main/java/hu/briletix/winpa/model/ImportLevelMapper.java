/*
 * MyBatis mapper for import level rows. It adds a per-user lookup, written inline, and a per-user
 * delete to the inherited CRUD operations.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.ImportLevelSearchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ImportLevelMapper extends CrudMapper<ImportLevelModel, ImportLevelSearchReq> {

    /**
     * Ascending id order returns a user's rows in insertion order, assuming ids are assigned in
     * increasing order.
     */
    @Select("SELECT * " +
            "FROM import_level " +
            "WHERE id_user = #{idUser} " +
            "ORDER BY id ASC")
    List<ImportLevelModel> findByUser(int idUser);

    void deleteByUser(int idUser, boolean promiseToNotChangeAnything);

}
