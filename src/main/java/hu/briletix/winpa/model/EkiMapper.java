/*
 * MyBatis mapper for the eki table adding export selection, deletion of all rows, and two batch
 * passes that fill file columns for rows still missing them.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.EkiSearchReq;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiExportReq;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.cursor.Cursor;

@Mapper
public interface EkiMapper extends CrudMapper<EkiModel, EkiSearchReq> {
    List<EkiModel> findAll();

    List<EkiModel> selectForExport(EkiExportReq exportReq);
    void setExportedStamp(Integer id);

    @Select("SELECT * FROM eki WHERE unique_file_name IS NULL")
    List<EkiModel> selectForRefactoring();
    /**
     * Once uniqueFileName is set to a non-null value, the row drops out of selectForRefactoring.
     */
    @Update("UPDATE eki SET file_name = #{fileName}, unique_file_name = #{uniqueFileName} WHERE id = #{id}")
    void updateForRefactoring(EkiModel eki);

    @Delete("DELETE FROM eki")
    void deleteAll();

    /**
     * Streams id and file_name lazily in id order; the Cursor reads only while its session is
     * open, and getAllFileNameCount applies the same filter to size the pass.
     */
    @Select("SELECT id, file_name FROM eki WHERE file_base_name IS NULL ORDER BY id")
    Cursor<Map<String, Object>> getAllFileName();

    @Select("SELECT COUNT(id) FROM eki WHERE file_base_name IS NULL")
    Integer getAllFileNameCount();

    @Update("UPDATE eki SET file_base_name= #{baseName}, file_path= #{path} WHERE id = ${id}")
    void updateFileData(String baseName, String path, Integer id);
}
