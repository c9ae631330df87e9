/*
 * Exposes GDPR archiving and anonymizing through four POST endpoints, two under private paths and
 * two under public paths, all delegating to GdprService. The public endpoints first register a
 * long-running task under a fresh UUID and add a start message to it. They then put that id on the
 * request and in the response, so callers can follow progress through the task service. Every
 * endpoint catches any exception, lets ResponseHelper write the error into the same Response, logs
 * it and returns that Response instead of propagating.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.gdpr.GdprSearchReq;
import hu.briletix.winpa.service.businesslogic.gdpr.GdprService;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.task.LongRunningTaskService;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/")

public class GdprController {
    private static final Logger log = LoggerFactory.getLogger(GdprController.class);

    private final GdprService gdprService;
    private final ResponseHelper responseHelper;
    private final LongRunningTaskService taskService;

    /**
     * This private archive call creates no task id. The response carries no object, only error
     * details if archiving fails.
     */
    @PostMapping(value = "private/gdpr/archive")
    public Response getArchivedData(@RequestBody GdprSearchReq gdprSearchReq){
        Response response = new Response();
        try {
            gdprService.archiving(gdprSearchReq);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("GDPR archiválási hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
        
    }

    /**
     * Follows the same pattern as the archive endpoint but calls GdprService.anonymizing, whereas
     * the public endpoint calls anonymization.
     */
    @PostMapping(value = "private/gdpr/anonymizing")
    public Response anonymizingPartners(@RequestBody GdprSearchReq gdprSearchReq){
        Response response = new Response();
        try {
            gdprService.anonymizing(gdprSearchReq);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("GDPR anonimizálási hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @PostMapping(value = "public/gdpr/archiving")
    public Response archiving(@RequestBody GdprSearchReq request) {
        Response response = new Response();
        try {
            // The task is created and its id set on the request before the service call, so the
            // service can report to that task. If the service throws, the response still carries
            // the task id next to the error.
            String taskId = UUID.randomUUID().toString();
            taskService.createTask(taskId);
            taskService.addMessage(taskId,"GDPR archiválás ...");
            request.setTaskId(taskId);
            response.setObject(taskId);
            response.setTaskId(taskId);

            gdprService.archiving(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("GDPR archiválási hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Mirrors the public archiving endpoint, but registers an anonymization start message and
     * invokes anonymization.
     */
    @PostMapping(value = "public/gdpr/anonymization")
    public Response anonymization(@RequestBody GdprSearchReq request) {
        Response response = new Response();
        try {
            String taskId = UUID.randomUUID().toString();
            taskService.createTask(taskId);
            taskService.addMessage(taskId,"GDPR anonimizálás ...");
            request.setTaskId(taskId);
            response.setObject(taskId);
            response.setTaskId(taskId);

            gdprService.anonymization(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("GDPR anonimizálási hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Constructor injection; the three collaborators are final and set once.
     */
    public GdprController(final GdprService gdprService, final ResponseHelper responseHelper, final LongRunningTaskService taskService) {
        this.gdprService = gdprService;
        this.responseHelper = responseHelper;
        this.taskService = taskService;
    }
}
