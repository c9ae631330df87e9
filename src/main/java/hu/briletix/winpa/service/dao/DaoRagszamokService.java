/*
 * Spring service exposing the inherited CrudService operations for RagszamokModel rows, with
 * RagszamokSearchReq as the search type, and nothing of its own.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.RagszamokSearchReq;
import hu.briletix.winpa.model.RagszamokMapper;
import hu.briletix.winpa.model.RagszamokModel;

import org.springframework.stereotype.Service;

@Service
public class DaoRagszamokService extends CrudService<RagszamokModel, RagszamokSearchReq> {

	public DaoRagszamokService(RagszamokMapper mapper) {
		super(mapper);
	}

}
