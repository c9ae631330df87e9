/*
 * Spring service exposing only the inherited CrudService operations for TypesModel rows, searched
 * with TypesSearchReq.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.TypesSearchReq;
import hu.briletix.winpa.model.TypesMapper;
import hu.briletix.winpa.model.TypesModel;

import org.springframework.stereotype.Service;

@Service
public class DaoTypesService extends CrudService<TypesModel, TypesSearchReq> {

	public DaoTypesService(TypesMapper mapper) {
		super(mapper);
	}

}
