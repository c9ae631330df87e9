/*
 * Publishes three endpoints for electronic feladójegyzék records under /api/public/efj, each a
 * thin adapter over EfjService. create returns the service's own response object, and get streams
 * the file the service locates as a binary download. getPreview returns the text the service
 * builds from an id and two position names. create and get catch failures and report them through
 * ResponseHelper, while getPreview lets its exceptions reach Spring.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.CreateEfjReq;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.CreateEfjResp;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjService;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.GetEfjReq;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.GetEfjResp;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.PreviewEfjReq;
import hu.briletix.winpa.service.system.LogMessage;

import java.io.File;
import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/public/efj")
public class EfjController {
    private static final Logger
            log = LoggerFactory.getLogger(EfjController.class);

    @Autowired
    EfjService efjService;

    @Autowired
    ResponseHelper responseHelper;

    /**
     * POST /api/public/efj/create
     *
     * @param request Feladójegyzék adatai
     * @return sikeres vagy hibaüzenet
     */
    @PostMapping("create")
    public CreateEfjResp createEfj(@RequestBody CreateEfjReq request) {
        // This placeholder is returned only when the service throws; on success the object
        // returned by the service replaces it, so the error path and the success path hand back
        // different instances.
        CreateEfjResp response = new CreateEfjResp();

        try {

            response = efjService.createEfj(request);

        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Elektronikus feladójegyzék készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * GET /api/public/efj/get
     *
     * @param idFeladojegyzek Feladójegyzék egyedi kulcsa
     * @return Feladójegyzék
     */
    @GetMapping("get")
    public ResponseEntity<Resource> getEfj(@RequestParam Integer idFeladojegyzek) {
        ResponseEntity<Resource> response;
        try {

            GetEfjReq request = new GetEfjReq();
            request.setIdFeladojegyzek(idFeladojegyzek);

            File efjXML = efjService.getEfj(request);

            // The octet-stream type makes clients treat the body as raw bytes, and the file name
            // is wrapped in double quotes so a name with spaces stays one value.
            response = ResponseEntity.ok()
                    .contentType(MediaType.APPLICATION_OCTET_STREAM)
                    .header("Content-Disposition", "attachment; filename=\"" + efjXML.getName() + "\"")
                    .body(new InputStreamResource(new FileInputStream(efjXML)));

        } catch (Exception ex) {
            // A separate error object is needed because the success body is a Resource;
            // ResponseHelper turns it into a ResponseEntity that is returned in its place.
            GetEfjResp errorResponse = new GetEfjResp();
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Elektronikus feladójegyzék lekérés sikertelen.", errorResponse, ex);
            log.error(logMessage.toString(), ex);
            response = responseHelper.createErrorResponseEntity(errorResponse);
        }
        return response;
    }

    /**
     * GET /api/public/efj/getPreview
     * @param idFeladojegyzek Feladójegyzék egyedi kulcsa
     * @param kezdoAllas Kezdő állás neve
     * @param zaroAllas Záró állás neve
     * @return Feladójegyzék preview HTML formátumban
     * @throws Exception
     */
    @GetMapping("getPreview")
    public String getEfjPreview(@RequestParam Integer idFeladojegyzek, @RequestParam String kezdoAllas, @RequestParam String zaroAllas) throws Exception {
        PreviewEfjReq request = new PreviewEfjReq();
        request.setIdFeladojegyzek(idFeladojegyzek);
        request.setKezdoAllas(kezdoAllas);
        request.setZaroAllas(zaroAllas);

        // Exceptions from building the preview are not caught here and go to Spring's error
        // handling.
        return efjService.getEfjPreview(request);
    }
}
