/*
 * MyBatis mapper for postal code rows. unionSearch returns IrszamDto rows, and unionSearchCount
 * counts them for the same request, so the pair can drive paging.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.IrszamSearchReq;
import hu.briletix.winpa.service.businesslogic.irszam.IrszamDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface IrszamMapper extends CrudMapper<IrszamModel, IrszamSearchReq> {

    void deleteAllRecords(Integer idParent);

    List<IrszamDto> unionSearch(IrszamSearchReq searchReq);

    Integer unionSearchCount(IrszamSearchReq searchReq);
}
