/*
 * Spring service giving the plain CrudService operations for RagszamIntervalModel rows; its insert
 * override only forwards to the base class and adds no behaviour.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.RagszamIntervalSearchReq;
import hu.briletix.winpa.model.RagszamIntervalMapper;
import hu.briletix.winpa.model.RagszamIntervalModel;

import org.springframework.stereotype.Service;

@Service
public class DaoRagszamIntervalService extends CrudService<RagszamIntervalModel, RagszamIntervalSearchReq> {
	
	public DaoRagszamIntervalService(RagszamIntervalMapper mapper) {
		super(mapper);
	}

	@Override
	public Integer insert(RagszamIntervalModel model) throws DaoException {
		return super.insert(model);
	}

}
