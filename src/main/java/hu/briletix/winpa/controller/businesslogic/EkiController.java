/*
 * Maps three EKI operations under /api: a private process call and public export and download
 * calls, all delegating to EkiService. Before work starts, process registers a new long-running
 * task in LongRunningTaskService and hands its id to both the request and the response. Download
 * reads a stored file and returns it Base64-encoded with its name and size. Each endpoint catches
 * its own exceptions and reports them through ResponseHelper.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiDownloadReq;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiDownloadResp;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiExportReq;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiExportResp;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiProcessReq;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiProcessResp;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiService;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.task.LongRunningTaskService;

import java.io.File;
import java.util.Base64;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api")
public class EkiController {
    private static final Logger
            log = LoggerFactory.getLogger(EkiController.class);

    @Autowired
    EkiService ekiService;

    @Autowired
    LongRunningTaskService taskService;

    @Autowired
    ResponseHelper responseHelper;


    /**
     * POST /api/private/eki/process
     *
     * @param request Adatok
     * @return Válasz objektum státusszal, hibaüzenettel stb.
     */
    @PostMapping("private/eki/process")
    public EkiProcessResp ekiProcess(@RequestBody EkiProcessReq request) {
        EkiProcessResp response = new EkiProcessResp();
        try {
            // TODO: Becsomagolni egy metódussal??
            String taskId = UUID.randomUUID().toString();
            // The task is created and given its first message before processRootDir runs, so the
            // id returned to the caller already refers to a registered task; the same id is also
            // set on the request passed to the service.
            taskService.createTask(taskId);
            taskService.addMessage(taskId, "EKI feldolgozás ...");
            request.setTaskId(taskId);
            response.setObject(taskId);
            response.setTaskId(taskId);

            ekiService.processRootDir(request);

            // Marks the response with STATUS_ERROR when its error list is non-empty after
            // processing.
            if (!response.getErrors().isEmpty()) {
                response.setStatus(Response.STATUS_ERROR);
            }
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("EKI feldolgozási hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /*****
     * POST /api/public/eki/export
     * @param request   Adatok
     * @return Válasz objektum státusszal, hibaüzenettel stb.
     */
    @PostMapping("public/eki/export")
    public EkiExportResp ekiExport(@RequestBody EkiExportReq request) {
        EkiExportResp response = new EkiExportResp();
        try {
            response.setExportedFileList(ekiService.export(request));
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("EKI exportálási hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * POST /api/public/eki/download
     * @param request EkiDownloadReq
     * @return EkiDownloadResp
     * @throws Exception Kivétel
     */
    @PostMapping("public/eki/download")
    public EkiDownloadResp ekiDownload(@RequestBody EkiDownloadReq request) throws Exception {
        // Although the method declares throws Exception, every exception inside the try is caught
        // and reported in the response.
        EkiDownloadResp response = new EkiDownloadResp();
        try {
            File pdfFile = ekiService.ekiDownload(request);
            // The whole file is read into memory and then encoded; Base64 yields four characters
            // for every three bytes, rounded up, so a 3000-byte file becomes a 4000-character
            // string.
            String strBase64 = Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(pdfFile));

            response.setBase64Content(strBase64);
            // The stored name is mapped back through ekiService.getOriginalFileName, and the
            // length set below is the byte size of the file on disk, not the length of the Base64
            // text.
            response.setFileName(ekiService.getOriginalFileName(pdfFile.getName()));
            response.setLength(pdfFile.length());

        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Tárolt EKI-k letöltése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

}
