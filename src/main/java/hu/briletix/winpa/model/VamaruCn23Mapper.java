package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.VamaruCn23SearchReq;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.context.annotation.DependsOn;

/**
 * Only created after the "commonMapper" bean; CRUD comes from CrudMapper.
 */
@Mapper
@DependsOn("commonMapper")
public interface VamaruCn23Mapper extends CrudMapper<VamaruCn23Model, VamaruCn23SearchReq> {

    /**
     * Deletes all vam_cn23 records of the given franking record
     *
     * @param idFranking id of the related franking record
     */
    @Delete("DELETE FROM vam_cn23 WHERE id_franking = #{idFranking}")
    void deleteByIdFranking(Integer idFranking);
}
