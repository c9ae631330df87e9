/*
 * MyBatis mapper for partners that adds listing every live partner to the inherited CrudMapper
 * operations, plus a partner check query.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.PartnerSearchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface PartnerMapper extends CrudMapper<PartnerModel, PartnerSearchReq> {

    @Select("SELECT * FROM partner WHERE dead = 'F'")
    List<PartnerModel> findAll();

    List<PartnerModel> checkPartner(PartnerModel item);
}
