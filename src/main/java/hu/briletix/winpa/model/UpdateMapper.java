/*
 * MyBatis mapper for maintenance statements. It counts and streams the live batch rows (dead =
 * 'F') and deletes one batch row or all of them. It also sets a null franking darabszam to 1,
 * removes saved settings whose key contains a grid name, and lists the orszagok ids.
 */
package hu.briletix.winpa.model;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.cursor.Cursor;

@Mapper
public interface UpdateMapper {

    @Select("SELECT COUNT(id) FROM batch WHERE dead = 'F'")
    Integer recordCount();

    /**
     * The Cursor fetches rows lazily, so it must be read while its MyBatis session is still open.
     */
    @Select("SELECT * FROM batch WHERE dead = 'F'")
    Cursor<Map<String, Object>> getRecord();

    @Delete("DELETE FROM batch WHERE id = ${id}")
    void deleteBatchRecord(Integer id);

    @Delete("DELETE FROM batch")
    void deleteAllBatchRecords();


    @Update("UPDATE franking SET darabszam = 1 WHERE darabszam IS NULL")
    void updateFrankingDarabszamTo1();

    // the grid name is bound as a parameter, wrapped in wildcards
    @Update("<script><bind name=\"pattern\" value=\"'%' + _parameter + '%'\"/>DELETE FROM settings WHERE key_name LIKE #{pattern};</script>")
    void resetGridColumns(String gridName);

    @Select("SELECT id FROM orszagok")
    List<Integer> selectOrszagokIds();
}
