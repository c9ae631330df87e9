/*
 * Exposes TertikModel records at api/private/dao/tertik; it declares no endpoints itself and
 * relies on DaoController driven by DaoTertikService.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.TertikSearchReq;
import hu.briletix.winpa.model.TertikModel;
import hu.briletix.winpa.service.dao.DaoTertikService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/tertik")
public class DaoTertikController extends DaoController<TertikModel, TertikSearchReq> {

    public DaoTertikController(DaoTertikService service) {
        super(service);
    }
}
