/*
 * Binds the app.http.headers map of header names to values, which DSCPFilter reads.
 */
package hu.briletix.winpa.security.request;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("app.http")
public record CustomHTTPHeaders(Map<String, String> headers) {

}
