/*
 * Returns the result of LicenceService.getLicence wrapped in a Response through a POST endpoint.
 * Any failure is caught, written into the response by ResponseHelper and logged.
 */
package hu.briletix.winpa.controller.businesslogic;

import com.fasterxml.jackson.core.JsonProcessingException;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.system.LogMessage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/licence")
public class LicenceController {
    
    private static final Logger log = LoggerFactory.getLogger(LicenceController.class);
    
    @Autowired
    LicenceService licenceService;
    
    @Autowired
    ResponseHelper responseHelper;
    
    @PostMapping(value = "getLicence")
    public Response getLicence() throws JsonProcessingException, IOException {
        Response response = new Response();
        try {
            // On failure the object stays unset, and the response carries only what ResponseHelper
            // adds for the error.
            response.setObject(licenceService.getLicence());
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Licenc ellenőrzési hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

}
