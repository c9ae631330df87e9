/*
 * MyBatis mapper for FeladojegyzekekModel that also lists, counts and deletes the franking ids
 * linked to one jegyzekId.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.FeladojegyzekSearchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FeladojegyzekekMapper extends CrudMapper<FeladojegyzekekModel, FeladojegyzekSearchReq> {
    List<Integer> frankingIdsForJegyzek(Integer jegyzekId);

    Integer countFrankingIdsForJegyzek(Integer jegyzekId);

    void deleteFrankingByJegyzekId(Integer jegyzekId);
}
