/*
 * Imports CSV data through ImportLevelService. One endpoint imports synchronously into the import
 * level and returns the service's own response object. The other registers a long-running task
 * under a new UUID, passes it with the request to the service for import into franking, and
 * returns the task id. Failures are turned into error responses by ResponseHelper and logged
 * rather than thrown.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelReq;
import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelResp;
import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelService;
import hu.briletix.winpa.service.businesslogic.kuldemeny.SearchResponse;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.task.LongRunningTaskService;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Importer endpoints, as POST requests.
 * 
 */

@RestController
@RequestMapping(path = "/api/public/import")
public class ImportController {
    private static final Logger log = LoggerFactory.getLogger(ImportController.class);

    @Autowired
    ImportLevelService levelImportService;

    @Autowired
    LongRunningTaskService taskService;

    @Autowired
    ResponseHelper responseHelper;

    @PostMapping(value = "level/csv")
    public ImportLevelResp importLevelCsv(@RequestBody ImportLevelReq request) {
        log.debug("Import kuldemeny to importLevel: {}", request);

        // If the service throws, this stays the empty instance, because the assignment below never
        // completes.
        ImportLevelResp response = new ImportLevelResp();
        try {
            response = levelImportService.importKuldemenyFromCsvToImportLevel(request);

            // A non-empty error list from the service is turned into an exception. That sends it
            // down the same catch path as a thrown failure, with the service's response, errors
            // included, handed to ResponseHelper.
            if(!response.getErrors().isEmpty()){
                throw new Exception();
            }
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("CSV importálás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @PostMapping(value = "level/csv/franking")
    public Response importKuldemenyFromCsvToFranking(@RequestBody ImportLevelReq request) {
        log.debug("Import kuldemeny to franking: {}", request);

        // Declared as Response but built as SearchResponse; its object is the task id.
        Response response = new SearchResponse<>();
        try {
            // The task is created and its start message added before the import call, so the id is
            // already on the request when the service runs.
            String taskId = UUID.randomUUID().toString();
            taskService.createTask(taskId);
            taskService.addMessage(taskId,"Importálás elkezdődött.");
            request.setTaskId(taskId);
            response.setObject(taskId);

            levelImportService.importKuldemenyFromCsvToFranking(request);

            if(!response.getErrors().isEmpty()){
                response.setStatus(Response.STATUS_ERROR);
            }
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("CSV importálás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }
}
