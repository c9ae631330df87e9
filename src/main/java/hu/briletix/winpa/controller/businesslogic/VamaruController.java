/*
 * Private endpoints under /api/private/vamaruNyilatkozat read and update a vámáru nyilatkozat
 * through VamaruNyilatkozatService. Reading wraps the returned VamaruNyilatkozatDto in a Response,
 * while updating returns the service's OkFailListResponse as is. In both, exceptions are handed to
 * ResponseHelper and logged instead of propagating.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.OkFailListResponse;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.GetVamaruNyilatkozatDtoReq;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.UpdateVamaruNyilatkozatDtoReq;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.VamaruNyilatkozatDto;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.VamaruNyilatkozatService;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/vamaruNyilatkozat")
public class VamaruController {

  private static final Logger log = LoggerFactory.getLogger(VamaruController.class);

  @Autowired
  VamaruNyilatkozatService vamaruNyilatkozatService;

  @Autowired
  ResponseHelper responseHelper;

  @PostMapping("get")
  public Response getVamaruNyilatkozatDto(@RequestBody GetVamaruNyilatkozatDtoReq request) {

    Response response = new Response();
    try {
      // The DTO is placed into the response only after getDto returns, so a failure leaves the
      // response object unset.
      VamaruNyilatkozatDto vamaruNyilatkozatDto = vamaruNyilatkozatService.getDto(request);
      response.setObject(vamaruNyilatkozatDto);
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Vámáru nyilatkozat lekérés sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }
  
  @PostMapping("update")
  public OkFailListResponse updateVamaruNyilatkozatDto(@RequestBody UpdateVamaruNyilatkozatDtoReq request) {
    // Starts as null because the service supplies the whole response on success.
    OkFailListResponse response = null;
    try {
      response = vamaruNyilatkozatService.update(request);
    } catch (Exception ex) {
      // A new OkFailListResponse is created only on failure, so the helper gets a non-null target
      // and the client never receives null.
      response = new OkFailListResponse();
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Vámáru nyilatkozat módosítás sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

}
