/*
 * Serves partner records over REST under api/private/dao/partner. It inherits the generic
 * endpoints of DaoController and adds two POST endpoints. The constructor hands the service to the
 * superclass and also keeps it with its concrete type, so the partner-specific calls below can
 * reach it. "check" asks the service for partners matching the posted model. On any exception it
 * lets ResponseHelper put the error into the response and logs it, so the caller still gets a
 * response body instead of an exception.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.dao.DaoSearchResp;
import hu.briletix.winpa.messages.dao.PartnerSearchReq;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoPartnerService;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/partner")
public class DaoPartnerController extends DaoController<PartnerModel, PartnerSearchReq> {
    private static final Logger log = LoggerFactory.getLogger(DaoPartnerController.class);
    /**
     * Same instance passed to the superclass, held here as DaoPartnerService for checkPartnerList
     * and update.
     */
    DaoPartnerService service;

    @Autowired
    ResponseHelper responseHelper;

    public DaoPartnerController(DaoPartnerService service) {
        super(service);
        this.service = service;
    }

    // Always throws so the update is rolled back
    @PostMapping(path = "transactionTest")
    @Transactional(rollbackFor = DaoException.class)
    public void transactionTest(@RequestBody PartnerModel model) throws Exception {
        service.update(model);
    
        throw new DaoException("transactionTest OK");
    }

    @PostMapping(path = "check")
    public DaoSearchResp<PartnerModel> check(@RequestBody PartnerModel model) throws Exception {
        DaoSearchResp<PartnerModel> response = new DaoSearchResp<>();
        try {
            response.setObjectList(service.checkPartnerList(model));
        } catch (Exception ex) {
            // The helper writes the error into the response being returned and gives back a
            // LogMessage, which is then logged together with the stack trace.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Partner ellenőrzés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }
}
