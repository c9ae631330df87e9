/*
 * Binds ImportLevelFileModel to the generic DaoController insert, update, delete, deleteAll and
 * search endpoints under api/private/dao/importLevelFile, all served by DaoImportLevelFileService.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.ImportLevelFileSearchReq;
import hu.briletix.winpa.model.ImportLevelFileModel;
import hu.briletix.winpa.service.dao.DaoImportLevelFileService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/importLevelFile")
public class DaoImportLevelFileController extends DaoController<ImportLevelFileModel, ImportLevelFileSearchReq> {

    public DaoImportLevelFileController(DaoImportLevelFileService service) {
        super(service);
    }
    
}
