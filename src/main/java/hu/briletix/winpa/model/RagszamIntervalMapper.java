/*
 * MyBatis mapper for RagszamIntervalModel that uses only the inherited CrudMapper operations.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.RagszamIntervalSearchReq;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface RagszamIntervalMapper extends CrudMapper<RagszamIntervalModel, RagszamIntervalSearchReq> {
}
