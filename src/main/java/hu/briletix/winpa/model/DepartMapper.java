package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.DepartSearchReq;

import org.apache.ibatis.annotations.Mapper;

/**
 * Adds a division-wide delete to the shared CrudMapper statements.
 */
@Mapper
public interface DepartMapper extends CrudMapper<DepartModel, DepartSearchReq> {
    /**
     * Deletes the departments of a division; returns the number of rows deleted.
     */
    Integer deleteByDivisionId(Integer idDivision);
}
