/*
 * Makes FeladojegyzekekModel records available through the generic DaoController insert, update,
 * delete, deleteAll and search endpoints under api/private/dao/feladojegyzekek, all passed to
 * DaoFeladojegyzekekService.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.FeladojegyzekSearchReq;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.service.dao.DaoFeladojegyzekekService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/feladojegyzekek")
public class DaoFeladojegyzekekController extends DaoController<FeladojegyzekekModel, FeladojegyzekSearchReq>{

    public DaoFeladojegyzekekController(DaoFeladojegyzekekService service) {
        super(service);
    }
    
}
