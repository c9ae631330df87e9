/*
 * Spring service over import-level rows that adds bulk import, partial update, per-user delete and
 * an idegenAzonosito usage check to the inherited CrudService operations. Bulk import maps each
 * DTO to a model with a private ModelMapper, stamps the user, file id, allapot and a UUID, and
 * inserts it, collecting per-item failures as messages instead of stopping. An update finds the
 * row by UUID and merges only the non-null request fields onto it before saving. init must run
 * before either mapping method, which Spring ensures through @PostConstruct.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.ImportLevelSearchReq;
import hu.briletix.winpa.messages.dao.ImportLevelUpdateReq;
import hu.briletix.winpa.model.ImportLevelMapper;
import hu.briletix.winpa.model.ImportLevelModel;
import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelDto;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.modelmapper.ModelMapper;
import org.modelmapper.convention.MatchingStrategies;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DaoImportLevelService extends CrudService<ImportLevelModel, ImportLevelSearchReq> {
	private static final Logger log = LoggerFactory.getLogger(DaoImportLevelService.class);
	ImportLevelMapper mapper;
	@Autowired
	DaoUserService daoUserService;
	/**
	 * Not injected; built in init so this class has its own matching rules.
	 */
	ModelMapper modelMapper;

	public DaoImportLevelService(ImportLevelMapper mapper) {
		super(mapper);
		this.mapper = mapper;
	}

	@PostConstruct
	public void init() {
		modelMapper = new ModelMapper();
		// STRICT matches properties only when their names correspond exactly; skipping nulls means
		// an update item with a null field leaves the stored value as it was.
		modelMapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT).setSkipNullEnabled(true);
	}

	public List<String> importLevelInsertAll(Integer idUser, List<ImportLevelDto> importLevelDtos, Integer makIdFile)
			throws Exception {
		// Fails before any DTO is mapped, so nothing is inserted for an unknown user.
		if (daoUserService.findById(idUser) == null) {
			throw new Exception(String.format("Nem létező user id: %d", idUser));
		}
		List<String> errors = new ArrayList<String>();
		try {
			// peek runs for each element just before forEach receives it, so each model is mapped,
			// stamped and inserted in turn rather than all being mapped first. A UUID already on
			// the DTO is kept, and only a null one gets a random value.
			importLevelDtos.stream().map(dto -> modelMapper.map(dto, ImportLevelModel.class)).peek(model -> {
				log.debug("Importing: {}", model.toString());
				model.setIdUser(idUser);
				model.setAllapot("1");
				if (model.getUuid() == null) {
					model.setUuid(UUID.randomUUID().toString());
				}
				model.setMakIdFile(makIdFile);
			}).forEach(importlevelModel -> {
				// A failing insert is recorded and the loop moves on; earlier inserts stay, and a
				// run where every insert succeeds returns an empty list.
				try {
					insert(importlevelModel);
				} catch (Exception ex) {
					errors.add(String.format("Hibás tétel. Id = %s ,Exception: %s", importlevelModel.getId(),
							ex.getLocalizedMessage()));
				}
			});
			return errors;

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		}
	}
	
	public ImportLevelModel importLevelUpdate(ImportLevelUpdateReq request) throws Exception {
		ImportLevelSearchReq searchReq = new ImportLevelSearchReq();
		if(request.getItem().getUuid()==null) {
			throw new Exception("A módosítani kívánt tétel uuid-ja hiányzik!");
		}
		searchReq.setUuid(request.getItem().getUuid());
		
		List<ImportLevelModel> modelList = search(searchReq);
		if(modelList.isEmpty()) {
			throw new Exception("A módosítani kívánt tétel nem található!");
		}
		ImportLevelModel model=  modelList.get(0);
		modelMapper.map(request.getItem(), model);
		update(model);
		return model;
	}
	
	public void deleteByUser(Integer idUser, Boolean keepWhereObjIdIsNotNull) {
		mapper.deleteByUser(idUser, keepWhereObjIdIsNotNull);
	}

	public boolean isIdegenAzonositoAlreadyUsed(String idegenAzonosito) {
		ImportLevelSearchReq importLevelSearchReq = new ImportLevelSearchReq();
		importLevelSearchReq.setIdegenAzonosito(idegenAzonosito);
		// True when at least one row carries this idegenAzonosito.
		return searchCount(importLevelSearchReq).intValue() > 0;
	}

	@Override
	public Integer insert(ImportLevelModel model) throws DaoException {
		return super.insert(model);
	}

}
