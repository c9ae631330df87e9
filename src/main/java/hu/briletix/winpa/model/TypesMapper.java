/*
 * Inherited CrudMapper operations for TypesModel and TypesSearchReq; the bean is initialized after
 * commonMapper.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.TypesSearchReq;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface TypesMapper extends CrudMapper<TypesModel, TypesSearchReq> {
}
