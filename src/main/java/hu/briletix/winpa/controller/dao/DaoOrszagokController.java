/*
 * Offers OrszagokModel records through the unchanged DaoController endpoints under
 * api/private/dao/orszagok, passing all work to DaoOrszagokService.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.OrszagokSearchReq;
import hu.briletix.winpa.model.OrszagokModel;
import hu.briletix.winpa.service.dao.DaoOrszagokService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/orszagok")
public class DaoOrszagokController extends DaoController<OrszagokModel, OrszagokSearchReq>{
    public DaoOrszagokController(DaoOrszagokService service) {
        super(service);
    }
}
