/*
 * Binds CodeCatModel records to the shared insert, update, delete and search endpoints of
 * DaoController under api/private/dao/codeCat, with DaoCodeCatService passed up as the service
 * that does the work.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.CodeCatSearchReq;
import hu.briletix.winpa.model.CodeCatModel;
import hu.briletix.winpa.service.dao.DaoCodeCatService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/codeCat")
public class DaoCodeCatController extends DaoController<CodeCatModel, CodeCatSearchReq>{
    public DaoCodeCatController(DaoCodeCatService daoCodeCatService) {
        super(daoCodeCatService);
    }

    
    
}
