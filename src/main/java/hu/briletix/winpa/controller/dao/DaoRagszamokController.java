/*
 * Maps RagszamokModel records to api/private/dao/ragszamok, adding no endpoints of its own; the
 * inherited DaoController endpoints work through the DaoRagszamokService passed in.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.RagszamokSearchReq;
import hu.briletix.winpa.model.RagszamokModel;
import hu.briletix.winpa.service.dao.DaoRagszamokService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/ragszamok")
public class DaoRagszamokController extends DaoController<RagszamokModel, RagszamokSearchReq> {

    public DaoRagszamokController(DaoRagszamokService service) {
        super(service);
    }
}
