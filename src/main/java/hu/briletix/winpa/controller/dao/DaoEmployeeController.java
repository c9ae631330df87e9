/*
 * Exposes EmployeeModel through the inherited DaoController endpoints under
 * /api/private/dao/employee; the class only wires DaoEmployeeService into the base constructor.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.EmployeeSearchReq;
import hu.briletix.winpa.model.EmployeeModel;
import hu.briletix.winpa.service.dao.DaoEmployeeService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/dao/employee")
public class DaoEmployeeController extends DaoController<EmployeeModel, EmployeeSearchReq> {

    public DaoEmployeeController(DaoEmployeeService service) {
        super(service);
    }
    
    
}
