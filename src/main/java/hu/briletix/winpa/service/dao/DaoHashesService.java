/*
 * Spring service that adds one lookup to the inherited CrudService operations for HashesModel: it
 * forwards a hash string to the mapper and returns the single model it yields.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.SearchRequest;
import hu.briletix.winpa.model.HashesMapper;
import hu.briletix.winpa.model.HashesModel;

import org.springframework.stereotype.Service;

@Service
public class DaoHashesService extends CrudService<HashesModel, SearchRequest> {

	HashesMapper mapper;

	public DaoHashesService(HashesMapper mapper) {
		super(mapper);
		this.mapper = mapper;
	}

	public HashesModel selectFromHashesByHash(String hashedXMLString) {
		return mapper.selectFromHashesByHash(hashedXMLString);
	}
}
