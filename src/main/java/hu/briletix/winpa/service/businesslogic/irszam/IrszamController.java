/*
 * Exposes a POST search endpoint that returns postal code rows from IrszamService in a
 * DaoSearchResp. Any Exception is caught, logged and written onto the response by ResponseHelper,
 * so failures reach the client as an error body rather than a thrown error.
 */
package hu.briletix.winpa.service.businesslogic.irszam;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.dao.DaoSearchResp;
import hu.briletix.winpa.messages.dao.IrszamSearchReq;
import hu.briletix.winpa.service.system.LogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/public/irszam")
public class IrszamController {
    private static final Logger log = LoggerFactory.getLogger(IrszamController.class);

    @Autowired
    IrszamService irszamService;

    @Autowired
    ResponseHelper responseHelper;

    @PostMapping("search")
    public DaoSearchResp<IrszamDto> search(@RequestBody IrszamSearchReq request) {
        DaoSearchResp<IrszamDto> response = new DaoSearchResp<>();

        try {
            // The total count query runs only for page 0. A missing params object or page throws
            // inside the try and becomes an error response.
            if (request.getParams().getPage().equals(0)) {
                response.setCount(irszamService.searchCount(request));
            }

            response.getObjectList().addAll(irszamService.search(request));

            // For other pages, count is just this page's row count. For example, a page of 20 rows
            // reports 20, whatever the total is.
            if (!request.getParams().getPage().equals(0))
                response.setCount(response.getObjectList().size());
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper
                    .setupLogMessageAndErrorResponse("Irányítószám keresés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }
}
