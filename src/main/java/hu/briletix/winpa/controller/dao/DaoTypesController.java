/*
 * Exposes TypesModel records at api/private/dao/types, with only the endpoints inherited from
 * DaoController, backed by DaoTypesService.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.TypesSearchReq;
import hu.briletix.winpa.model.TypesModel;
import hu.briletix.winpa.service.dao.DaoTypesService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/types")
public class DaoTypesController extends DaoController<TypesModel, TypesSearchReq> {

    public DaoTypesController(DaoTypesService service) {
        super(service);
    }
}
