/*
 * Exposes POST endpoints under /api/private/list that hand ListService a string list to store
 * under a generated UUID, fetch a list back by UUID, or delete one. Each handler starts with an
 * empty response and replaces it with the service result. On any exception, ResponseHelper fills
 * that same response with an error built from a Hungarian message and the exception, and the
 * handler logs it. The caller therefore gets a response object rather than an HTTP error.
 */
package hu.briletix.winpa.service.list;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/list")
public class ListController {

    private static final Logger log = LoggerFactory.getLogger(ListController.class);
    @Autowired
    ListService service;
    @Autowired
    ResponseHelper responseHelper;

    @PostMapping("addList")
    public AddListResp addList(@RequestBody AddListReq request) {
        // Created before the try so that the error path has an object to fill when the service
        // throws.
        AddListResp response = new AddListResp();
        try {
            response = service.addList(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Lista létrehozása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @PostMapping("getList")
    public GetListResp getList(@RequestBody GetListReq request) {
        GetListResp response = new GetListResp();
        try {
            response = service.getList(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Lista lekérdezése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @PostMapping("removeList")
    public Response removeList(@RequestBody RemoveListReq request) {
        // removeList returns nothing, so success is reported as an unmodified Response.
        Response response = new Response();
        try {
            service.removeList(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Lista törlése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }


}
