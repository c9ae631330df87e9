/*
 * Exposes VamaruVamadatModel records at api/private/dao/vamaruVamadat through DaoController's
 * inherited endpoints, wired to DaoVamadatService.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.VamaruVamadatSearchReq;
import hu.briletix.winpa.model.VamaruVamadatModel;
import hu.briletix.winpa.service.dao.DaoVamadatService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/vamaruVamadat")
public class DaoVamaruVamadatController extends DaoController<VamaruVamadatModel, VamaruVamadatSearchReq> {

    public DaoVamaruVamadatController(DaoVamadatService service) {
        super(service);
    }
}
