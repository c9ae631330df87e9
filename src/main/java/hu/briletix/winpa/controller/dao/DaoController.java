/*
 * Generic REST base that turns five POST endpoints (insert, update, delete, deleteAll and search)
 * into calls on a CrudService and wraps each result in a response message. Each subclass supplies
 * its model type, search request type, request path and service. A subclass may override single
 * endpoints to add checks and then call back into these methods through super. Every endpoint
 * catches any exception, passes a fixed user message, the response and the exception to
 * ResponseHelper, logs the LogMessage it returns, and still returns the response, so failures
 * reach the client inside the response body.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.config.SpringContext;
import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.DaoDeleteAllReq;
import hu.briletix.winpa.messages.dao.DaoDeleteReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateResp;
import hu.briletix.winpa.messages.dao.DaoSearchResp;
import hu.briletix.winpa.messages.dao.SearchRequest;
import hu.briletix.winpa.model.Model;
import hu.briletix.winpa.service.dao.CrudService;
import hu.briletix.winpa.service.system.LogMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

public abstract class DaoController<T extends Model, S extends SearchRequest> {
	private static final Logger log = LoggerFactory.getLogger(DaoController.class);

	/**
	 * Set once in the constructor and shared with subclasses; overriding subclasses reach it by
	 * calling these endpoint methods through super.
	 */
	protected CrudService<T, S> service;

	public DaoController(CrudService<T, S> service) {
		this.service = service;
	}

	/**
	 * Returns the id produced by the service. The throws clause is never triggered by this body
	 * because every exception is caught below, which lets overrides drop it.
	 */
	@PostMapping("insert")
	public DaoInsertUpdateResp insert(@RequestBody DaoInsertUpdateReq<T> request) throws Exception {
		DaoInsertUpdateResp response = new DaoInsertUpdateResp();
		try {
			response.setId(service.insert(request));
		}
		catch(Exception ex) {
			// ResponseHelper is fetched from the Spring context at failure time rather than
			// injected; the same lookup repeats in each catch block of this class.
			ResponseHelper responseHelper = SpringContext.getApplicationContext().getBean(ResponseHelper.class);
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("A rögzítés sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PostMapping("update")
	public Response update(@RequestBody DaoInsertUpdateReq<T> request) {
		Response response = new Response();
		try {
			// The updated model returned by the service becomes the response payload.
			T model = service.update(request);
			response.setObject(model);
		}
		catch(Exception ex) {
			ResponseHelper responseHelper = SpringContext.getApplicationContext().getBean(ResponseHelper.class);
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("A módosítás sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PostMapping("delete")
	public Response delete(@RequestBody DaoDeleteReq request) {
		Response response = new Response();
		try {
			// Only the id of the request is used, and the response carries no payload on success.
			service.deleteById(request.getId());
		}
		catch(Exception ex) {
			ResponseHelper responseHelper = SpringContext.getApplicationContext().getBean(ResponseHelper.class);
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("A törlés sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PostMapping("deleteAll")
	public Response deleteAll(@RequestBody DaoDeleteAllReq<T> request) {
		Response response = new Response();
		try {
			// Whatever the service's deleteAll returns is passed back unchanged as the payload.
			response.setObject(service.deleteAll(request));
		}
		catch(Exception ex) {
			ResponseHelper responseHelper = SpringContext.getApplicationContext().getBean(ResponseHelper.class);
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("A törlés sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PostMapping("search")
	public DaoSearchResp<T> search(@RequestBody S request) {
		DaoSearchResp<T> response = new DaoSearchResp<>();
		try {
			// Page 0 triggers a separate count query, so the client gets the total number of
			// matches. A null params or page throws here and ends as an error response.
			if (request.getParams().getPage().equals(0)) {
				response.setCount(service.searchCount(request));
			}
			List<T> results = service.search(request);
			// Results are appended to the list the new response already holds, so getObjectList
			// must not be null on a fresh DaoSearchResp.
			response.getObjectList().addAll(results);
			// For any other page the count is only the number of rows on that page, e.g. a page
			// holding 20 rows reports 20 whatever the total is.
			if (!request.getParams().getPage().equals(0)) {
				response.setCount(response.getObjectList().size());
			}
		}
		catch(Exception ex) {
			ResponseHelper responseHelper = SpringContext.getApplicationContext().getBean(ResponseHelper.class);
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Adatbázis lekérdezés sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}
	
	
	
}
