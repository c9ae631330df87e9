/*
 * Exports search results to CSV. The JSON body's "model" text picks a search-request class, and
 * the "searchRequest" node is bound to that class. ExportService turns the pair into a file. The
 * file's bytes are read into memory, the file is deleted, and the bytes are returned as a text/csv
 * attachment named after the file.
 */
package hu.briletix.winpa.controller.businesslogic;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import hu.briletix.winpa.messages.dao.SearchRequest;
import hu.briletix.winpa.service.export.ExportDaoReq;
import hu.briletix.winpa.service.export.ExportService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Object export requests to Csv
 */

@RestController
@RequestMapping(path = "/api/private/export")
public class ExportServiceController {


    @Autowired
    ExportService exportService;

    @Autowired
    ObjectMapper mapper;



    @PostMapping(value = "exportDao")
    @ResponseBody
    public ResponseEntity<?> exportDao(@RequestBody JsonNode request) throws CsvDataTypeMismatchException, CsvRequiredFieldEmptyException, ClassNotFoundException, IOException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {

        ExportDaoReq exportDaoRequest = new ExportDaoReq();
        // Jackson's get returns null for a missing field, so a body without "model" fails with a
        // NullPointerException before any class is resolved.
        exportDaoRequest.setModel(request.get("model").asText());
        // The class name is formed from the model text: a model M resolves to
        // hu.briletix.winpa.messages.dao.MSearchReq. An unknown model throws
        // ClassNotFoundException out of the method.
        Class<?> searchReqClazz =  Class.forName("hu.briletix.winpa.messages.dao." + exportDaoRequest.getModel() + "SearchReq");
        // The resolved class must implement SearchRequest, or the cast throws ClassCastException.
        SearchRequest searchReq = (SearchRequest) mapper.treeToValue(request.get("searchRequest"), searchReqClazz);
        exportDaoRequest.setSearchRequest(searchReq);
        File file = exportService.exportDao(exportDaoRequest);
        InputStream inputStream = new FileInputStream(file);
        String type = "text/csv";
        // The whole file is read into memory first, so the response body no longer depends on the
        // file once it is deleted below.
        byte[] out =  IOUtils.toByteArray(inputStream);
        inputStream.close();

        // Deletion comes after the stream is closed. The attachment name is still read from the
        // File object afterwards, which works without the file existing.
        file.delete();
        HttpHeaders responseHeaders = new HttpHeaders();
        responseHeaders.add("content-disposition", "attachment; filename=" +file.getName());
        responseHeaders.add("Content-Type", type);
        return new ResponseEntity <Object> (out, responseHeaders, HttpStatus.OK);
    }


}
