/*
 * MyBatis mapper exposing only the inherited CrudMapper operations for DivisionModel.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.DivisionSearchReq;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DivisionMapper extends CrudMapper<DivisionModel, DivisionSearchReq> {}
