/*
 * Spring service for transfer book rows that forwards three content queries to its mapper besides
 * the inherited CRUD methods. These search content ids for books, attach a list of item ids to a
 * book, and list a book's content as DTOs. The mapper handles all argument processing, and this
 * class keeps no state beyond it.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.model.TransferBookMapper;
import hu.briletix.winpa.model.TransferBookModel;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookContentDto;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookContentSearchReq;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookSearchReq;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DaoTransferBookService extends CrudService<TransferBookModel, TransferBookSearchReq> {

	TransferBookMapper mapper;

	public DaoTransferBookService(TransferBookMapper mapper) {
		super(mapper);
		this.mapper = mapper;
	}

    public List<TransferBookContentDto> searchContentIdsForBooks(TransferBookContentSearchReq request) {
        return mapper.searchContentIdsForBooks(request);
    }

    /**
     * The id list and the legacyRequest flag are forwarded untouched, so the mapper decides how
     * the flag changes the insert.
     */
    public void insertContent(Integer idTransferBook, List<Integer> itemIdList, Boolean legacyRequest) {
        mapper.insertContent(idTransferBook, itemIdList, legacyRequest);
	}

    public List<TransferBookContentDto> getBookContentList(TransferBookSearchReq request) {
    	return mapper.bookContentList(request);
    }
}
