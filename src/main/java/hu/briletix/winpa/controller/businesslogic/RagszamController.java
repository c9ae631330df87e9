/*
 * Exposes the ragszám operations of RagszamService as POST endpoints under /api/public/ragszam,
 * each taking a JSON body and answering with a Response envelope. Most handlers follow one
 * pattern: create an empty Response, put the service result into its object, and on any exception
 * pass the response, a Hungarian error text and the exception to ResponseHelper, then log the
 * LogMessage it returns. The HTTP call itself therefore returns normally even when the service
 * fails, so callers must inspect the returned envelope. isValid is the one handler that fills in
 * the error status and message itself.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.ragszam.GetRagszamReq;
import hu.briletix.winpa.service.businesslogic.ragszam.GetRagszamTypeReq;
import hu.briletix.winpa.service.businesslogic.ragszam.IncRagszamReq;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.businesslogic.ragszam.SetLastUsedRagszamReq;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/public/ragszam")
public class RagszamController {

  private static final Logger log = LoggerFactory.getLogger(RagszamController.class);

  @Autowired
  RagszamService ragszamService;

  @Autowired
  ResponseHelper responseHelper;

  @PostMapping("getRagszamType")
  public Response getRagszamType(@RequestBody GetRagszamTypeReq request) {
    Response response = new Response();
    try {
      response.setObject( ragszamService.getRagszamType(request) );
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám típus lekérdezés sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @PostMapping("getRagszamTypes")
  public Response getRagszamTypes() {
    Response response = new Response();
    try {
      // Takes no request body, and the whole type list comes back as the response object.
      response.setObject( ragszamService.getRagszamTypeList() );
      response.getObject();
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám típusok lekérdezése sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }
  
  @PostMapping("getRagszamFromSorszam")
  public Response getRagszamFromSorszam(@RequestBody GetRagszamReq request) {
    Response response = new Response();
    try {
      response.setObject( ragszamService.getRagszamFromSorszam(request) );
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám lekérdezés sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }
  
  @PostMapping("getRagszam")
  public Response getRagszam(@RequestBody GetRagszamReq request) {
    Response response = new Response();
    try {
      response.setObject( ragszamService.getRagszam(request) );
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám lekérdezés sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @PostMapping("getRagszamok")
  public Response getRagszamok(@RequestBody GetRagszamReq request) {
    Response response = new Response();
    try {
      // Unlike the other handlers, the service builds the whole Response here, so its status and
      // errors reach the client unchanged. If the call throws, the assignment never happens, and
      // the fresh empty Response created above is the one passed to the helper and returned.
      response =  ragszamService.getRagszamok(request) ;
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszámok lekérdezése sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @PostMapping("incRagszam")
  public Response incRagszam(@RequestBody IncRagszamReq request) {
    Response response = new Response();
    try {
      // Only the ragszam value is taken from the request and passed to the service. The
      // incremented result becomes the response object.
      response.setObject( ragszamService.incRagszam(request.getRagszam()) );
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám növelése sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }
  
  @PostMapping("setLastUsedRagszam")
  public Response setLastUsedRagszam(@RequestBody SetLastUsedRagszamReq request) {
    Response response = new Response();
    try {
      response.setObject( ragszamService.setLastUsedRagszam(request) );
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám mentése sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }
  
  @PostMapping("isValid")
  public Response isValid(@RequestBody Request request) {
    Response response = new Response();
    try {
      
      // The text to check is read from the generic Request's text field rather than from a
      // dedicated request type.
      response.setObject( ragszamService.isValid(request.getText()) );
    } catch (Exception ex) {
      // Bypasses ResponseHelper. The status is set to error and the exception message is added to
      // the error list directly. The exception is then logged twice, once as its toString and once
      // with its stack trace.
      response.setStatus(Response.STATUS_ERROR);
      response.getErrors().add( ex.getMessage() );
      log.error(ex.toString());
      log.error(ex.getMessage(), ex);
    }

    return response;
  }
  
}
