/*
 * Exposes RagszamInterval records at api/private/dao/ragszamInterval through the endpoints
 * inherited from DaoController, driven by the service given to the constructor.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.RagszamIntervalSearchReq;
import hu.briletix.winpa.model.RagszamIntervalModel;
import hu.briletix.winpa.service.dao.DaoRagszamIntervalService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/ragszamInterval")
public class DaoRagszamIntervalController extends DaoController<RagszamIntervalModel, RagszamIntervalSearchReq> {

    /**
     * Same instance as the superclass's service, kept with its concrete type.
     */
    DaoRagszamIntervalService service;

    public DaoRagszamIntervalController(DaoRagszamIntervalService service) {
        super(service);
        this.service = service;
    }
}
