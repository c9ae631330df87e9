/*
 * MyBatis mapper for ImportLevelFileModel rows, using only the CRUD operations inherited from
 * CrudMapper.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.ImportLevelFileSearchReq;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ImportLevelFileMapper extends CrudMapper<ImportLevelFileModel, ImportLevelFileSearchReq> {
}
