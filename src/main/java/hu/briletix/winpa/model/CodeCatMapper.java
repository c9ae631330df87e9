/*
 * MyBatis mapper of CodeCatModel rows with the shared CrudMapper statements, taking
 * CodeCatSearchReq as search input.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.CodeCatSearchReq;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CodeCatMapper extends CrudMapper<CodeCatModel, CodeCatSearchReq> {
}
