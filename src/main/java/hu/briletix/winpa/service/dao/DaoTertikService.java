/*
 * Spring service over TertikModel rows that adds one query to the inherited CRUD methods: it
 * passes a franking id straight to the mapper and returns the list of rows the mapper finds for
 * it.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.TertikSearchReq;
import hu.briletix.winpa.model.TertikMapper;
import hu.briletix.winpa.model.TertikModel;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DaoTertikService extends CrudService<TertikModel, TertikSearchReq> {

	TertikMapper mapper;
	
	public DaoTertikService(TertikMapper mapper) {
		super(mapper);
		this.mapper=mapper;
	}

	public List<TertikModel> findByIdFranking(Integer id) {
		return mapper.findByIdFranking(id);
	}

}
