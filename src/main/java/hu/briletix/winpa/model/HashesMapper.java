/*
 * MyBatis mapper that adds a lookup by hash string to the CRUD operations inherited from
 * CrudMapper.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.SearchRequest;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HashesMapper extends CrudMapper<HashesModel, SearchRequest> {
    HashesModel selectFromHashesByHash(String hash);
}
