/*
 * Maps POST endpoints under /api for status lookup, create, update, bulk update, search, delete
 * and import-data decoration, each delegating to PtmService or KuldemenyService. Every handler
 * follows one pattern: build a default response, then replace or fill it from the service. On any
 * Exception, ResponseHelper marks that default as an error and the handler logs it and still
 * returns it. Nothing is rethrown, so the HTTP call completes normally and callers must inspect
 * the body for failure.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.OkFailListResponse;
import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.KuldemenyDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.BulkUpdateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.CreateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.KuldemenyDeleteReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.KuldemenyResp;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.KuldemenySearchReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.UpdateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatusReq;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class KuldemenyController {
    private static final Logger log = LoggerFactory.getLogger(KuldemenyController.class);

    @Autowired
    PtmService ptmService;

    @Autowired
    KuldemenyService kuldemenyService;

    @Autowired
    ResponseHelper responseHelper;

    @PostMapping("private/kuldemeny/status")
    public Response getStatus(@RequestBody KuldemenyStatusReq request) {
        Response response = new Response();
        try {
            // If getStatus throws, response is still the fresh Response created above. The error
            // is therefore recorded on an empty object, never on a partial service result. The
            // same holds for create, update and search.
            response = ptmService.getStatus(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("Küldemény státusz lekérdezés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping("public/kuldemeny/create")
    public KuldemenyResp create(@RequestBody CreateKuldemenyReq request) {
        KuldemenyResp response = new KuldemenyResp();
        try {
            // The service builds the whole KuldemenyResp. This controller adds nothing to a
            // successful result.
            response = kuldemenyService.create(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("Küldemény létrehozás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping("public/kuldemeny/update")
    public KuldemenyResp update(@RequestBody UpdateKuldemenyReq request) {
        KuldemenyResp response = new KuldemenyResp();
        try {
            response = kuldemenyService.update(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("Küldemény módosítás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping("public/kuldemeny/bulkUpdate")
    public OkFailListResponse bulkUpdate(@RequestBody BulkUpdateKuldemenyReq request) {
        OkFailListResponse response = new OkFailListResponse();
        try {
            // Per-item outcomes come from the service's OkFailListResponse. An exception escaping
            // bulkUpdate discards them all and returns only the error on an empty list response.
            response = kuldemenyService.bulkUpdate(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("Tömeges küldemény módosítás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping("public/kuldemeny/search")
    public SearchResponse<KuldemenyDto> search(@RequestBody KuldemenySearchReq request) {
        SearchResponse<KuldemenyDto> response = new SearchResponse<>();

        try {
            response = kuldemenyService.search(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("Küldemény keresés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping("public/kuldemeny/delete")
    public Response delete(@RequestBody KuldemenyDeleteReq request) {
        Response response = new Response();
        try {
            // delete returns nothing to the controller. A success is therefore an empty Response
            // with no object set.
            kuldemenyService.delete(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("Küldemény törlés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping("private/kuldemeny/decorateFrankingWithImportLevelKuldemenyDto")
    public Response decorateFrankingWithImportLevelKuldemenyDto(@RequestBody Request request) {
        Response response = new Response();
        try {
            // The request object is cast straight to Integer. A payload of any other type throws
            // ClassCastException, which is caught and reported like any service failure.
            response.setObject(kuldemenyService.decorateFrankingWithImportLevelKuldemenyDto((Integer) request.getObject()));
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("A küldemény import adattal való kiegészítése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }
}
