/*
 * Spring service exposing only the inherited CrudService operations for UpdatesModel rows,
 * searched with UpdatesSearchReq.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.UpdatesSearchReq;
import hu.briletix.winpa.model.UpdatesMapper;
import hu.briletix.winpa.model.UpdatesModel;

import org.springframework.stereotype.Service;

@Service
public class DaoUpdatesService extends CrudService<UpdatesModel, UpdatesSearchReq> {

	public DaoUpdatesService(UpdatesMapper mapper) {
		super(mapper);
	}

}
