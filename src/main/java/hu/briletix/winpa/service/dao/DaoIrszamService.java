/*
 * Spring service exposing only the inherited CrudService operations for IrszamModel rows, searched
 * with IrszamSearchReq and backed by the mapper passed to the base constructor.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.IrszamSearchReq;
import hu.briletix.winpa.model.IrszamMapper;
import hu.briletix.winpa.model.IrszamModel;

import org.springframework.stereotype.Service;

@Service
public class DaoIrszamService extends CrudService<IrszamModel, IrszamSearchReq> {

	IrszamMapper mapper;
	
	public DaoIrszamService(IrszamMapper mapper) {
		super(mapper);
		this.mapper=mapper;
	}

}
