/*
 * Exposes VamaruDokumentumModel records at api/private/dao/vamaruDokumentum; every mapping here
 * comes from DaoController, which works through the DaoVamaruDokumentumService given to the
 * constructor.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.VamaruDokumentumSearchReq;
import hu.briletix.winpa.model.VamaruDokumentumModel;
import hu.briletix.winpa.service.dao.DaoVamaruDokumentumService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/vamaruDokumentum")
public class DaoVamaruDokumentumController extends DaoController<VamaruDokumentumModel, VamaruDokumentumSearchReq> {

    public DaoVamaruDokumentumController(DaoVamaruDokumentumService service) {
        super(service);
    }
}
