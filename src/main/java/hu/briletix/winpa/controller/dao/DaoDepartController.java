/*
 * Serves DepartModel through the common DaoController endpoints under api/private/dao/depart and
 * adds a transactionTest endpoint. The service is also kept in its concrete DaoDepartService type
 * so that the extra endpoint can call transactionTest on it.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.DepartSearchReq;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.service.dao.DaoDepartService;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/depart")
public class DaoDepartController extends DaoController<DepartModel, DepartSearchReq>{
	DaoDepartService daoDepartService;
    public DaoDepartController(DaoDepartService service) {
        super(service);
        this.daoDepartService=service;
    }

    /**
     * Unlike the inherited endpoints, nothing is caught here: any exception from the service
     * leaves the method, and the endpoint returns no body.
     */
    @PostMapping("transactionTest")
    public void transactionTest(@RequestBody DepartModel model) throws Exception {
        daoDepartService.transactionTest(model);
    }
}
