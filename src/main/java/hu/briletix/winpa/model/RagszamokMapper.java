/*
 * MyBatis mapper that adds no queries of its own and inherits every CRUD operation from
 * CrudMapper, typed to RagszamokModel and RagszamokSearchReq.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.RagszamokSearchReq;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface RagszamokMapper extends CrudMapper<RagszamokModel, RagszamokSearchReq>
{
	
}
