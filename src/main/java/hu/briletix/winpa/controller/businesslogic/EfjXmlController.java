/*
 * Accepts a feladójegyzék XML import request at /api/private/import/efj/xml but performs no
 * import. The try block throws UnsupportedOperationException at once, so every call passes through
 * ResponseHelper with a message saying the function is not available. The exception is logged, and
 * the response carrying that error is returned to the caller.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.service.businesslogic.importer.efjxml.FeladottXmlReq;
import hu.briletix.winpa.service.businesslogic.importer.efjxml.FeladottXmlResp;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/import/efj")
public class EfjXmlController {
    private static final Logger
            log = LoggerFactory.getLogger(EfjXmlController.class);

    @Autowired
    ResponseHelper responseHelper;

    /**
     * POST /api/private/import/efj/xml
     * Elektronikus feladójegyzék XML importáló belépési pontja
     *
     * @return Válasz objektum státusszal, hibaüzenettel stb.
     */
    @PostMapping("xml")
    public FeladottXmlResp importingXmlToDatabase(@RequestBody FeladottXmlReq request) {
        // Created outside the try so the catch can fill in the error and the same instance can be
        // returned.
        FeladottXmlResp response = new FeladottXmlResp();
        try {
            throw new UnsupportedOperationException();
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("EFJ XML lekérési funkció nem elérhető. (fejlesztés alatt vagy kivezetve)", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }
}
