/*
 * MyBatis mapper for the BIIR export: two queries stream export rows and journal file rows as
 * column-name maps, and one update stamps an import row as exported.
 */
package hu.briletix.winpa.service.businesslogic.biir;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.cursor.Cursor;

@Mapper
public interface BiirExportMapper {

	/**
	 * A Cursor fetches rows lazily and stays readable only while its session is open, so the
	 * caller iterates it inside its transaction.
	 */
	public Cursor<Map<String, Object>> selectForExport(BiirExportReq request);

    public Cursor<Map<String, Object>> selectNaploFiles(BiirExportReq request);

	/**
	 * In PostgreSQL, clock_timestamp() gives the time of each statement rather than the
	 * transaction start, so each row gets its own moment.
	 */
	@Update("UPDATE biir_import SET exported_stamp = clock_timestamp() WHERE id = #{id}")
	void updateExportedStamp(Integer id);
}
