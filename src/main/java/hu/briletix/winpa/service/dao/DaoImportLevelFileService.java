/*
 * Spring service that adds a partial update to the inherited CRUD methods for ImportLevelFileModel
 * rows. It loads the stored row by id, copies the request item onto it with the injected
 * ModelMapper, saves it with the inherited update and returns the merged model.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.ImportLevelFileSearchReq;
import hu.briletix.winpa.messages.dao.ImportLevelFileUpdateReq;
import hu.briletix.winpa.model.ImportLevelFileMapper;
import hu.briletix.winpa.model.ImportLevelFileModel;

import java.util.List;

import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DaoImportLevelFileService extends CrudService<ImportLevelFileModel, ImportLevelFileSearchReq> {

	ImportLevelFileMapper mapper;
	@Autowired
	ModelMapper modelMapper;
	
	public DaoImportLevelFileService(ImportLevelFileMapper mapper) {
		super(mapper);
		this.mapper=mapper;
	}

	public ImportLevelFileModel importLevelFileUpdate(ImportLevelFileUpdateReq request) throws Exception {
		ImportLevelFileSearchReq searchReq = new ImportLevelFileSearchReq();
		// Checked before any query, so a missing id fails without touching the database; both
		// failures here throw a plain Exception.
		if(request.getItem().getId()==null) {
			throw new Exception("A módosítani kívánt tétel id-ja hiányzik!");
		}
		searchReq.setId(request.getItem().getId());
		
		List<ImportLevelFileModel> modelList = mapper.search(searchReq);
		if(modelList.isEmpty()) {
			throw new Exception("A módosítani kívánt tétel nem található!");
		}
		ImportLevelFileModel model=  modelList.get(0);
		// Whether null fields in the item overwrite loaded values depends on how the injected
		// ModelMapper bean is configured, unlike DaoImportLevelService, which builds its own with
		// null skipping.
		modelMapper.map(request.getItem(), model);
		update(model);
		return model;
		
	}
}
