/*
 * Gives the vam_adat table the generic CRUD operations of CrudMapper plus one bulk delete by
 * franking id.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.VamaruVamadatSearchReq;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface VamaruVamadatMapper extends CrudMapper<VamaruVamadatModel, VamaruVamadatSearchReq> {
  /**
   * Deletes all rows of one franking in a single statement; if no row matches, nothing changes and
   * no error is raised.
   */
  @Delete("DELETE FROM vam_adat WHERE id_franking = #{idFranking}")
  void deleteByIdFranking(Integer idFranking);
}
