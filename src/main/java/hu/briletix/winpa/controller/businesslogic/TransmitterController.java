/*
 * Private endpoints under /api/private/transmitter send the feladójegyzék through the channel
 * chosen in the request and start an EKI download over FTP. Sending dispatches on the request's
 * mode to either the email or the FTP transmitter service. The EKI download registers a
 * long-running task with LongRunningTaskService, and its id is returned in the response.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.transmitter.EMailTransmitterService;
import hu.briletix.winpa.service.transmitter.FtpTransmitterService;
import hu.briletix.winpa.service.transmitter.TransmitterReq;
import hu.briletix.winpa.service.transmitter.TransmitterResp;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/transmitter")
public class TransmitterController {

  private static final Logger log = LoggerFactory.getLogger(TransmitterController.class);

  @Autowired
  EMailTransmitterService emailTransmitterService;

  @Autowired
  FtpTransmitterService ftpTransmitterService;

  @Autowired
  LongRunningTaskService taskService;

  @Autowired
  ResponseHelper responseHelper;

  @PostMapping("efj/send")
  public TransmitterResp efjSend(@RequestBody TransmitterReq request) {
    TransmitterResp response = new TransmitterResp();
    try {
      // A null mode makes the switch itself throw a NullPointerException, which the catch turns
      // into an error response.
      switch (request.getMode()) {
        case EMAIL:
          emailTransmitterService.sendConfiguredMail(request);
          break;
        case FTP:
          // Only the FTP branch returns the service's own TransmitterResp. The email, FTPS and
          // SFTP branches leave the empty response built above, so they report success unless they
          // throw.
          response = ftpTransmitterService.sendFTP(request);
          break;
        case FTPS:
          ftpTransmitterService.sendFTPS(request);
          break;
        case SFTP:
          ftpTransmitterService.sendSFTP(request);
          break;
        // Reached only by a mode value the cases above do not list. It is marked as an error with
        // the list of accepted values and logged, without calling any service.
        default:
          response.setStatus(Response.STATUS_ERROR);
          response.getErrors().add("Rossz opció: " + request.getMode().name() + " A megfelelő értékek: ftp, email, ftps, sftp.");
          log.error(response.getErrors().toString());
      }
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Elektronikus feladójegyzék továbbítása sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @PostMapping("eki/download")
  public TransmitterResp ekiDownload(@RequestBody TransmitterReq request) {
    TransmitterResp response = new TransmitterResp();
    try {

      // A fresh random UUID names the task, which is registered and given a first message before
      // the download starts. The same id is carried on the request for the service and returned to
      // the client both as the object and as the task id.
      String taskId = UUID.randomUUID().toString();
      taskService.createTask( taskId );
      taskService.addMessage( taskId, "EKI FTP letöltés ...");
      request.setTaskId( taskId );
      response.setObject( taskId );
      response.setTaskId(taskId);

      ftpTransmitterService.ekiDownload(request);
      if( !response.getErrors().isEmpty() ) response.setStatus(Response.STATUS_ERROR);
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("EKI letöltés sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

}
