/*
 * Gives EkiModel the standard DaoController insert, update, delete and search endpoints under
 * api/private/dao/eki, with DaoEkiService supplied as the backing service.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.EkiSearchReq;
import hu.briletix.winpa.model.EkiModel;
import hu.briletix.winpa.service.dao.DaoEkiService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/eki")
public class DaoEkiController extends DaoController<EkiModel, EkiSearchReq>{
    public DaoEkiController(DaoEkiService daoEkiService) {
        super(daoEkiService);
    }
}
