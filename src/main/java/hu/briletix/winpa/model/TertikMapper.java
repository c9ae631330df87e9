/*
 * MyBatis mapper for the tertik table that adds a lookup by franking id and a full listing to the
 * inherited CRUD operations.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.TertikSearchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface TertikMapper extends CrudMapper<TertikModel, TertikSearchReq>
{
	/**
	 * MyBatis binds a single unannotated parameter whatever name the placeholder uses, so #{id}
	 * receives idFranking.
	 */
	@Select("SELECT * FROM tertik t WHERE id_franking = #{id}")
	List<TertikModel> findByIdFranking(Integer idFranking);
	
	/**
	 * Has no WHERE clause, so it returns every row.
	 */
	@Select("SELECT * FROM tertik t")
	List<TertikModel> selectAll();
}
