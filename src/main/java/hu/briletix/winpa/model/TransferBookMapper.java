/*
 * MyBatis mapper for transfer books that adds content queries and a bulk content insert to the
 * inherited CRUD operations.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookContentDto;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookContentSearchReq;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookSearchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface TransferBookMapper extends CrudMapper<TransferBookModel, TransferBookSearchReq>
{
	/**
	 * Returns content rows as TransferBookContentDto, not as TransferBookModel.
	 */
	List<TransferBookContentDto> searchContentIdsForBooks(TransferBookContentSearchReq m);
	List<TransferBookContentDto> bookContentList(TransferBookSearchReq m);

	void insertContent(@Param("idTransferBook") Integer id, @Param("itemIdList") List<Integer> itemIdList, @Param("legacyRequest") Boolean legacyRequest);

}
