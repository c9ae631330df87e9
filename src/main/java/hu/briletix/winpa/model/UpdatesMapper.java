/*
 * MyBatis mapper adding nothing beyond CrudMapper operations for UpdatesModel.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.UpdatesSearchReq;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UpdatesMapper extends CrudMapper<UpdatesModel, UpdatesSearchReq> {
}
