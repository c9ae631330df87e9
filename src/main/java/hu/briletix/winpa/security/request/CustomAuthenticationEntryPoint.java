/*
 * Answers unauthenticated access in the security chain with a JSON error Response. Each call first
 * registers a LogMessage through LogService from the request URI and the exception message, then
 * logs it with the exception. ResponseHelper then fills an error Response that carries the log
 * message's id, and the ObjectMapper writes that Response to the output stream.
 */
package hu.briletix.winpa.security.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.system.LogService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

@Component
public class CustomAuthenticationEntryPoint implements AuthenticationEntryPoint {

	private static final Logger log = LoggerFactory.getLogger(CustomAuthenticationEntryPoint.class);

	@Autowired
	ObjectMapper objectMapper;
	
	@Autowired
	LogService logService;
	
	@Autowired
	ResponseHelper responseHelper;

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException)
			throws IOException {
		
		// The LogMessage is created first because its id is needed when the error response is
		// built below.
		LogMessage logMessage = logService.createLogMessage(String.format("Hozzáférési/Jogosultsági hiba: (%s)", request.getRequestURI()), authException.getMessage());

		log.warn(logMessage.toString(), authException);

		Response restResponse = new Response();
		// Every AuthenticationException gets the same failed-login text; the specific reason stays
		// in the log.
		responseHelper.setupErrorResponse(restResponse, "Belépés sikertelen: nem megfelelő név és/vagy jelszó", logMessage.getId());

		// the error is reported in the JSON body, the HTTP status stays 200
		response.setContentType("application/json");
		response.setStatus(HttpStatus.OK.value());
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		OutputStream ros = response.getOutputStream();
		objectMapper.writeValue(ros, restResponse);
		ros.flush();
	}

}
