package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.UserSearchReq;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.context.annotation.DependsOn;

/**
 * Created only after the "commonMapper" bean; CRUD comes from CrudMapper, the extras below are
 * user specific.
 */
@Mapper
@DependsOn("commonMapper")
public interface UserMapper extends CrudMapper<UserModel, UserSearchReq> {

    /**
     * Visszaadja az összes, még nem deaktivált felhasználót.
     *
     * @return A felhasználók listája
     */
    @Select("SELECT * FROM users WHERE dead = 'F'")
    List<UserModel> selectAll();

    /**
     * Felhasználó keresése felhasználói név alapján
     *
     * @param username felhasználói név
     */
    UserModel findByName(String username, Boolean includeDead);

    /**
     * Feladata: 1. visszaadja az ismétlődő username értékeket
     *
     * @return Az ismétlődő usernevek értékei ismétlődési számlálóval
     */
    @Select("SELECT username, count(id) FROM users GROUP BY username HAVING count(id) > 1")
    List<Map<String, Object>> selectNotUniqueUsernames();

    /**
     * Feladata: 1. visszaadja az username nevű felhasználókat
     *
     * @return A adott usernévvel rendelkező összes rekord listája
     */
    @Select("SELECT * FROM users WHERE username = #{username}")
    List<UserModel> selectNotUniqueUsers(String username);

    /**
     * Feltölt a <code>users</code> táblához egy <b>uk_users_username</b> nevű egyedi jelzőt az <code>username</code> mezőhöz
     */
    @Update("ALTER TABLE users ADD CONSTRAINT uk_users_username UNIQUE (username)")
    void addUkUsername();

    /**
     * Eltávolítja a felhasználóhoz tartozó nem beállított jogokat
     *
     * @param user a felhasználó
     */
    void removeUnsetAuthorities(UserModel user);

    /**
     * Beszúrja a felhasználóhoz tartozó nem beállított jogokat
     *
     * @param user a felhasználó
     */
    void insertUnsetAuthorities(UserModel user);

    /**
     * Törli a megadott felhasználónevű felhasználót
     *
     * @param testUser A teszt userhez kapcsolodó rekord
     */
    @Delete("DELETE FROM users WHERE username = #{username}")
    void deleteTestUser(UserModel testUser);
}
