/*
 * Generates PDF forms for lists of ids and returns each PDF as a Base64 string in the Response
 * object. All four endpoints share one pattern. A null or empty id list is rejected by throwing
 * inside the try, so it reaches the same catch that handles service failures. There ResponseHelper
 * writes the error into the response and the error is logged. Two endpoints pass their
 * form-specific request whole to PDFFormsService; the two taking FrankingIdListReq pass only its
 * id list.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.forms.PDFFormsService;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.CreateCimiratPdfReq;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.GenerateCn23PdfReq;
import hu.briletix.winpa.service.system.LogMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * PDF form endpoints
 *
 */

@RestController
@RequestMapping(path = "/api/private/forms")
public class PDFFormsController {


    private static final Logger log = LoggerFactory.getLogger(PDFFormsController.class);
    @Autowired
    PDFFormsService pdfFormsService;


    @Autowired
    ResponseHelper responseHelper;

    

    @PostMapping(value = "nemzetkoziCsomag")
    public Response generateNyomtatvany(@RequestBody CreateCimiratPdfReq request) {
        Response response = new Response();
        try {

            // The service is not called for an empty list. For example, idList = [] throws here,
            // the catch records the creation-failure message with this exception, and no PDF
            // object is set.
            if(request.getIdList() == null || request.getIdList().isEmpty()) {
                throw new Exception("A küldemény lista üres");
            }
            String pdfBase64 = pdfFormsService.createNemzetkoziCsomagCimiratPdf(request);
            response.setObject(pdfBase64);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Nyomtatvány létrehozása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping(value = "vamaruNyilatkozat")
    public Response vamaruNyilatkozat(@RequestBody GenerateCn23PdfReq request) {
        Response response = new Response();
        // The list is read once and used only for the emptiness check; the service still receives
        // the whole request.
        List<Integer> idList = request.getIdList();
        try {


            if(idList == null || idList.isEmpty()) {
                throw new Exception("A küldemény lista üres");
            }
            String pdfBase64 = pdfFormsService.createVamaruNyilatkozatPdf(request);
            response.setObject(pdfBase64);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Nyomtatvány létrehozása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;

    }

    @PostMapping(value = "nemzetkoziTertiveveny")
    public Response createTertivevenyPdf(@RequestBody FrankingIdListReq request) {
        Response response = new Response();
        try {

            // The check reads the idList field while the call below uses getIdList(). The check
            // guards the call only while the getter returns that field.
            if(request.idList == null || request.idList.isEmpty()) {
                throw new Exception("A küldemény lista üres");
            }
            String pdfBase64 = pdfFormsService.createTertivevenyPdf(request.getIdList());
            response.setObject(pdfBase64);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Nyomtatvány létrehozása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    @PostMapping(value = "belfoldiCsomagCimirat")
    public Response belfoldiCsomagCimirat(@RequestBody FrankingIdListReq request) {
        Response response = new Response();
        try {

            if(request.idList == null || request.idList.isEmpty()) {
                throw new Exception("A küldemény lista üres");
            }
            // Only the id list reaches the service; nothing else in the request is passed on.
            String pdfBase64 = pdfFormsService.createBelfoldiCsomagCimiratPdf(request.getIdList());
            response.setObject(pdfBase64);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Nyomtatvány létrehozása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }
}
