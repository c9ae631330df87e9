/*
 * MyBatis mapper for VamaruDokumentumModel that inherits CrudMapper's operations and adds a delete
 * keyed by id_franking.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.VamaruDokumentumSearchReq;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn(value = "commonMapper")
public interface VamaruDokumentumMapper extends CrudMapper<VamaruDokumentumModel, VamaruDokumentumSearchReq> {

    /**
     * Deletes all matching rows; a null argument matches none, since SQL "= NULL" is never true.
     */
    @Delete("DELETE FROM vam_dokumentum WHERE id_franking = #{id_franking}")
    void deleteByIdFranking(Integer id_franking);
}
