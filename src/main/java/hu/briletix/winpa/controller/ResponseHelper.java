package hu.briletix.winpa.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.system.LogService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Fills a Response with the error of a failed call and logs it under a new log id.
 */
@Component
public class ResponseHelper {

	@Autowired
	LogService logService;

	@Autowired
	ObjectMapper objectMapper;

	/**
	 * The log message holds the text, the errors already in the response and the exception's
	 * message; the response gets status ERROR, the text with the log id, and the exception's
	 * message.
	 */
	public LogMessage setupLogMessageAndErrorResponse(String message, Response response, Exception ex) {
		// The copy is taken before the "hibakód" entry is added, so the log gets the earlier
		// errors but not that entry.
		List<String> details = new ArrayList<>(response.getErrors());
		String exMessage = ex != null ? ex.getMessage() : null;
		if (exMessage != null) {
			details.add(exMessage);
		}
		// The log message has to be created first, because its id goes into the response text.
		LogMessage logMessage = logService.createLogMessage(message, details);
		setupErrorResponse(response, message, logMessage.getId());
		if (exMessage != null) {
			response.getErrors().add(exMessage);
		}
		return logMessage;
	}

	public void setupErrorResponse(Response response, String message, Integer logId) {
		response.setStatus(Response.STATUS_ERROR);
		// The text "Import failed" with log id 42 gives "Import failed (hibakód: 42)". A null id
		// prints as "null".
		response.getErrors().add(String.format("%s (hibakód: %d)", message, logId));
	}

	/**
	 * For endpoints that answer a file: the error Response is sent as a JSON body instead.
	 */
	public ResponseEntity<Resource> createErrorResponseEntity(Response response) {
		byte[] body;
		try {
			body = objectMapper.writeValueAsBytes(response);
		} catch (JsonProcessingException e) {
			body = String.valueOf(response.getErrors()).getBytes();
		}
		// Sent with status 200, so the client has to read the status field in the body. The
		// fallback body is the errors list's text, such as "[a, b]".
		return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(new ByteArrayResource(body));
	}
}
