/*
 * Serves settings records at api/private/dao/settings, adding deleteByKey and incInt to the
 * endpoints inherited from DaoController. Both follow one pattern: create an empty Response, call
 * DaoSettingsService, and on any exception let ResponseHelper write the error into that response
 * and log it, so the response is returned instead of the exception propagating. The service goes
 * to the superclass and is also kept typed for these two calls.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.DaoDeleteReq;
import hu.briletix.winpa.messages.dao.SettingsSearchReq;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.dao.DaoSettingsService;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/settings")
public class DaoSettingsController extends DaoController<SettingsModel, SettingsSearchReq> {
    private static final Logger log = LoggerFactory.getLogger(DaoSettingsController.class);

    @Autowired
    ResponseHelper responseHelper;

    DaoSettingsService service;

    public DaoSettingsController(DaoSettingsService service) {
        super(service);
        this.service = service;
    }

    @PostMapping(path = "deleteByKey")
    public Response deleteByKey(@RequestBody DaoDeleteReq request) {
        Response response = new Response();
        try {
            // Deletion is driven by the request's key field alone, not by a full model.
            service.deleteByKey(request.getKey());
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Beállítás törlése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @PostMapping(path = "incInt")
    public Response incInt(@RequestBody Request request) {
        Response response = new Response();
        try {
            // The request text and a constant 1 go to the service; its return value becomes the
            // response object, so on failure the object stays unset.
            response.setObject(service.incInt(request.getText(), 1));
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Beállítás érték növelése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }
}
