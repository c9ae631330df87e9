/*
 * Transfer-book endpoints under api/public/transferbook create, download, sign, delete and search
 * books through TransferBookService. Creation, signing, deletion and search answer with a JSON
 * envelope, which is handed to ResponseHelper when the service throws. The download handler
 * instead streams a file: one PDF for a single id or a ZIP for several. On failure it converts an
 * error Response into a ResponseEntity through the same helper.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.model.TransferBookModel;
import hu.briletix.winpa.service.businesslogic.kuldemeny.SearchResponse;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookContentSearchReq;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookCreateResp;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookSearchReq;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookService;
import hu.briletix.winpa.service.businesslogic.transferbook.TransferBookSignReq;
import hu.briletix.winpa.service.system.LogMessage;

import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/public/transferbook")
public class TransferBookController {

  private static final Logger log = LoggerFactory.getLogger(TransferBookController.class);

  @Autowired
  TransferBookService transferBookService;

  @Autowired
  ResponseHelper responseHelper;

  @PostMapping("create")
  TransferBookCreateResp create(@RequestBody TransferBookContentSearchReq request) {
    TransferBookCreateResp response = new TransferBookCreateResp();
    try {
      // createBook's result is stored as the created books. When the service throws,
      // setCreatedBooks is never called and the response goes to the helper.
      response.setCreatedBooks(transferBookService.createBook(request));
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Átadójegyzék létrehozása sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @GetMapping(value = "document", produces = {MediaType.APPLICATION_PDF_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE})
  ResponseEntity<Resource> getDocument(@RequestParam(name = "transferBookIds") List<Integer> transferBookIds) {
    ResponseEntity<Resource> responseEntity;
    try {
      // An empty id list is rejected here so that get(0) below cannot fail. The exception lands in
      // the catch and becomes an error response entity.
      if(transferBookIds.isEmpty()) throw new IllegalArgumentException("Legalább 1 azonosító megadása kötelező!");
      // The id count decides every branch that follows. More than one id selects the ZIP stream,
      // the octet-stream content type and the name atadojegyzek.zip. Exactly one id, for example
      // 42, selects the single PDF, application/pdf and atadojegyzek-42.pdf.
      InputStream result = transferBookIds.size() > 1 ? transferBookService.getBookDocumentsInZip(transferBookIds) : transferBookService.getBookDocument(transferBookIds.get(0));
      responseEntity = ResponseEntity
          .ok()
          .contentType(transferBookIds.size() > 1 ? MediaType.APPLICATION_OCTET_STREAM : MediaType.APPLICATION_PDF)
          .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"atadojegyzek" + (transferBookIds.size() > 1 ? ".zip" : "-" + transferBookIds.get(0) + ".pdf") + "\"")
          .body(new InputStreamResource(result));

    } catch (Exception ex) {
      // The error path needs a Response envelope for the helper. That envelope is then turned into
      // the ResponseEntity returned instead of the file.
      Response response = new Response();
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Átadójegyzék lekérése sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
      responseEntity = responseHelper.createErrorResponseEntity( response );
    }

    return responseEntity;
  }

  @PostMapping("sign")
  Response sign(@RequestBody TransferBookSignReq request) {
    Response response = new Response();
    try {
      // Signing returns nothing, so a successful call answers with the empty default Response.
      transferBookService.signBook(request);
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Átadójegyzék aláírása sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @PostMapping("delete")
  Response delete(@RequestBody TransferBookSearchReq request) {
    Response response = new Response();
    try {
      // Only the id field of the search request is used to select the book to delete.
      transferBookService.deleteBook(request.getId());
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Átadójegyzék törlése sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @PostMapping("search")
  SearchResponse<TransferBookModel> search(@RequestBody TransferBookSearchReq request) {
    SearchResponse<TransferBookModel> response = new SearchResponse<>();
    try {
      // On success the service's SearchResponse replaces the empty one. On failure the empty one
      // built above is passed to the helper and returned.
      response = transferBookService.search(request);
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Átadójegyzék keresés sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }
}
