/*
 * MyBatis mapper for the orszagok table that adds a lookup of one live row by code to the
 * inherited CrudMapper operations.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.OrszagokSearchReq;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface OrszagokMapper extends CrudMapper<OrszagokModel, OrszagokSearchReq> {
    @Select("SELECT * FROM orszagok WHERE code = #{code} AND dead = 'F'")
    OrszagokModel findByCode(String code);
}
