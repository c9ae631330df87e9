/*
 * Exposes IrszamModel records over REST under api/private/dao/irszam. Every endpoint is inherited
 * from DaoController, which receives DaoIrszamService to delegate to.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.IrszamSearchReq;
import hu.briletix.winpa.model.IrszamModel;
import hu.briletix.winpa.service.dao.DaoIrszamService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/irszam")
public class DaoIrszamController extends DaoController<IrszamModel, IrszamSearchReq>{

    public DaoIrszamController(DaoIrszamService service) {
        super(service);
    }
}
