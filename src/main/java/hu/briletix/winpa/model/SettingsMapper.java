package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.SettingsSearchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface SettingsMapper extends CrudMapper<SettingsModel, SettingsSearchReq>
{

	// the search pattern is bound as a parameter instead of being spliced into the SQL text
	@Select("<script><bind name=\"keyPattern\" value=\"'%' + _parameter + '%'\"/>"
			+ "SELECT * FROM settings WHERE key_name LIKE #{keyPattern} ORDER BY key_value</script>")
	List<SettingsModel> getList(String keyPart);

	/**
	 * The SQL for these two methods is not given by annotations here, so it must come from a
	 * mapper XML with matching statement ids.
	 */
	SettingsModel findByKey(String key, boolean isShared);

	void deleteByKey(String key);

}
