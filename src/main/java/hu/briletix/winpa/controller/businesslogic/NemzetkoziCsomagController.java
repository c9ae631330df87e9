/*
 * Reads and updates a NemzetkoziCsomagDto through NemzetkoziCsomagService. Reading wraps the DTO
 * in a generic Response, while updating returns the service's own OkFailListResponse. Both
 * endpoints catch any exception, record it through ResponseHelper and log it, so clients always
 * get a response body.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.OkFailListResponse;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.GetNemzetkoziCsomagDtoReq;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.NemzetkoziCsomagDto;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.NemzetkoziCsomagService;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.UpdateNemzetkoziCsomagDtoReq;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Nemzetkozi csomag info dto 
 *
 */

@RestController
@RequestMapping(path = "/api/private/nemzetkoziCsomag")
public class NemzetkoziCsomagController {
    

    private static final Logger log = LoggerFactory.getLogger(NemzetkoziCsomagController.class);
    
    @Autowired
    NemzetkoziCsomagService nemzetkoziCsomagService;

    
    @Autowired
    ResponseHelper responseHelper;
    
    @PostMapping(value = "get")
    public Response getNemzetkoziCsomagDto(@RequestBody GetNemzetkoziCsomagDtoReq request) {
        Response response = new Response();
        try {
            NemzetkoziCsomagDto dto = nemzetkoziCsomagService.getDto(request);
            // On failure the DTO is never set, leaving only the error details in the response.
            response.setObject(dto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Nemzetközi csomag lekérdezés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @PostMapping(value = "update")
    public OkFailListResponse updateNemzetkoziCsomagDto(@RequestBody UpdateNemzetkoziCsomagDtoReq request) {
        // Starts null and is replaced by the service result. When the service throws there is no
        // result, so the catch builds a fresh OkFailListResponse to carry the error; without it
        // the endpoint would return null.
        OkFailListResponse response = null;
        try {
                response = nemzetkoziCsomagService.updateDto(request);
        } catch (Exception ex) {
            response = new OkFailListResponse();
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Nemzetközi csomag módosítás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

}
