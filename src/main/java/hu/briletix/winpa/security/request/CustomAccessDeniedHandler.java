/*
 * Turns Spring Security access-denied failures into a JSON Response body instead of an error page.
 * The handler logs the request URI and the exception message, builds a Response marked as an error
 * with a fixed role-related message, and serializes it with the injected ObjectMapper straight to
 * the servlet output stream.
 */
package hu.briletix.winpa.security.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.messages.Response;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

@Component
public class CustomAccessDeniedHandler implements AccessDeniedHandler {

	private static final Logger log = LoggerFactory.getLogger(CustomAccessDeniedHandler.class);

	@Autowired
	ObjectMapper objectMapper;

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException)
			throws IOException, ServletException {

		log.warn("Hozzáférési/Jogosultsági hiba: ({}) {}", request.getRequestURI(), accessDeniedException.getMessage());

		// The exception text goes only to the log; the client always gets the same fixed message,
		// whatever the cause.
		Response restResponse = new Response();
		restResponse.setStatus(Response.STATUS_ERROR);
		restResponse.addError("Hozzáférés megtagadva: nem megfelelő szerepkör");

		// the error is reported in the JSON body, the HTTP status stays 200
		response.setContentType("application/json");
		response.setStatus(HttpStatus.OK.value());
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		// Content type and encoding are set before the stream is taken and written, so they are in
		// place before the body goes out.
		OutputStream ros = response.getOutputStream();
		objectMapper.writeValue(ros, restResponse);
		ros.flush();
	}

}
