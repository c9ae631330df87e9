/*
 * Declares the MyBatis mapper that reads franking records, adding list queries over the inherited
 * CRUD methods. Spring creates this mapper only after the bean named commonMapper. The methods
 * without inline SQL are bound by name to mapped statements of the same id.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.messages.dao.FrankingTomegesSearchReq;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjSearchReq;

import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface FrankingMapper extends CrudMapper<FrankingModel, FrankingSearchReq> {

    List<FrankingModel> efjNyilvantartott(EfjSearchReq req);

    List<FrankingModel> efjKozonseges(EfjSearchReq req);

    List<FrankingModel> efjKozonsegesOsszes(EfjSearchReq req);

    List<HashMap<String,Object>> levelOsszevontDarabszamok(FrankingTomegesSearchReq req);

    List<FrankingModel> tomegesDijazasuKuldemenyek(FrankingTomegesSearchReq req);

    List<FrankingModel> selectByIds(List<Integer> ids);

    Integer checkRagszamUsage(String ragszam, Integer id);

    /**
     * The query returns the ids of rows that have dead = 'F' and belong to the given
     * id_feladojegyzek. An empty list means the jegyzek has no such rows.
     */
    @Select("SELECT f.id FROM franking f WHERE f.dead = 'F' AND f.id_feladojegyzek = #{idJegyzek}")
    List<Integer> selectIdsForJegyzek(Integer idJegyzek);
}
