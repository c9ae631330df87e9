/*
 * Spring service for partner rows that adds duplicate lookup and versioned updates to the
 * inherited CRUD methods. checkPartner asks the mapper for matches to a sample model and keeps at
 * most the first. update never overwrites a live row in place: it marks the row with
 * updateStateModified and inserts the new data as a fresh row. insert fills in a default country
 * code and record date when they are missing.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.PartnerSearchReq;
import hu.briletix.winpa.model.PartnerMapper;
import hu.briletix.winpa.model.PartnerModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DaoPartnerService extends CrudService<PartnerModel, PartnerSearchReq> {

	PartnerMapper mapper;
	
	public DaoPartnerService(PartnerMapper mapper) {
		super(mapper);
		this.mapper=mapper;
	}

	public PartnerModel checkPartner(PartnerModel partnerModel) { 
		List<PartnerModel> partnerList = mapper.checkPartner(partnerModel);
		if(partnerList.isEmpty()) return null;
		return partnerList.get(0);
	}
	
	/**
	 * Returns a list of zero or one element, wrapping checkPartner's result.
	 */
	public List<PartnerModel> checkPartnerList(PartnerModel model) {
		ArrayList<PartnerModel> list=new ArrayList<>();
		PartnerModel partner = checkPartner(model);
		if(partner!=null) list.add(partner);
		return list;
	}
	
	public List<PartnerModel> findAll() {
		return mapper.findAll();
	}

	@Transactional(rollbackFor = DaoException.class)
	@Override
	public PartnerModel update(PartnerModel model)	throws DaoException {
		PartnerModel partnerModel = findById(model.getId());
		// Only a row whose dead value equals State.LIVE's state may be updated, so a row that has
		// already been replaced cannot be versioned a second time.
		if(!partnerModel.getDead().equals(State.LIVE.getState())) {
			throw new DaoException(String.format("A megadott model már modosított állapotben van! (dead = '%s')", partnerModel.getDead()));
		}
		updateStateModified(model);
		// Clearing the id makes insert create a new row; the rollback setting undoes the state
		// change if that insert throws DaoException.
		model.setId(null);
		insert(model);
		return model;
	}

	@Override
	public Integer insert(PartnerModel model) throws DaoException {
		if(model.getOrszagIsoKod()==null) {
			model.setOrszagIsoKod("HU");
		}
		if(model.getFelvetel()==null) {
			model.setFelvetel(new Date());
		}					
		return super.insert(model);
	}
	
	
}
