/*
 * Maps DivisionModel onto the shared DaoController endpoints under api/private/dao/division; all
 * insert, update, delete and search work is done by DaoDivisionService.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.DivisionSearchReq;
import hu.briletix.winpa.model.DivisionModel;
import hu.briletix.winpa.service.dao.DaoDivisionService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/division")
public class DaoDivisionController extends DaoController<DivisionModel, DivisionSearchReq>{
    public DaoDivisionController(DaoDivisionService service) {
        super(service);
    }
}
