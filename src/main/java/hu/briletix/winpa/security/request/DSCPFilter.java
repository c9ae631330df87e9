/*
 * Servlet filter, ordered first through @Order(1), that adds configured extra response headers to
 * each request passing through it and then continues the chain.
 */
package hu.briletix.winpa.security.request;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(1)
public class DSCPFilter implements Filter {

	@Autowired
	CustomHTTPHeaders customHTTPHeaders;

	/**
	 * Defaults to false, so no headers are added unless the property is set to true.
	 */
	@Value("${app.http.addCustomHeaders:false}")
	Boolean addCustomHeaders;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		HttpServletResponse resp = (HttpServletResponse) response;
		
		if (addCustomHeaders) {
			// addHeader appends rather than replaces, and the headers are added before the chain
			// runs, so they are set before anything later can commit the response.
			customHTTPHeaders.headers().forEach((k, v) -> { resp.addHeader(k, v); });
		}
		
		chain.doFilter(request, response);

	}

}
