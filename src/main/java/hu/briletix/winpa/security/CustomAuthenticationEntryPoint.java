/*
 * Turns an authentication failure into a JSON error reply. Spring Security calls commence when a
 * request has no valid credentials. The method logs the URI and the message, builds a Response
 * with status ERROR and one error text, and writes it with the injected ObjectMapper as a 401
 * UTF-8 JSON body.
 */
package hu.briletix.winpa.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.messages.Response;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CustomAuthenticationEntryPoint implements AuthenticationEntryPoint {

    @Autowired
    ObjectMapper objectMapper;

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        log.warn("Hozzáférési/Jogosultsági hiba: ({}) {}", request.getRequestURI(), authException.getMessage());
        Response restResponse = new Response();
        restResponse.setStatus("ERROR");
        restResponse.addError(String.format("Hozzáférési/Jogosultsági hiba: %s", authException.getMessage()));
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // Content type, status and encoding are set before the output stream is obtained, because
        // headers must be fixed before the body is written.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        OutputStream ros = response.getOutputStream();
        objectMapper.writeValue(ros, restResponse);
        // Flushing pushes the serialized JSON to the client; the stream itself is not closed here.
        ros.flush();
    }
}
