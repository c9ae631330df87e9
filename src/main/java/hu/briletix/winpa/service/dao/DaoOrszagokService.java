/*
 * Spring service for country rows that adds a lookup by code to the inherited CRUD methods, plus a
 * shortcut that returns the HUN row.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.OrszagokSearchReq;
import hu.briletix.winpa.model.OrszagokMapper;
import hu.briletix.winpa.model.OrszagokModel;

import org.springframework.stereotype.Service;

@Service
public class DaoOrszagokService extends CrudService<OrszagokModel, OrszagokSearchReq> {

	OrszagokMapper mapper;
	
	public DaoOrszagokService(OrszagokMapper mapper) {
		super(mapper);
		this.mapper=mapper;
	}

	public OrszagokModel findByCode(String code) {
		// Only the exact string HU is rewritten to HUN; every other code reaches the mapper
		// unchanged.
		if("HU".equals(code)) code="HUN";
		return mapper.findByCode(code);
	}

	public OrszagokModel getMagyarorszag() {
			return findByCode("HUN");
	}
}
