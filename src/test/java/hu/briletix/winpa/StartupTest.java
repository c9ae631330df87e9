/*
 * Starts the whole Spring Boot application under the test profile and calls it through MockMvc
 * without logging in. It checks that the root and the three health paths answer 200. It checks
 * that the public properties endpoint reports auth mode "dao" and MFA not required. It checks that
 * a private call without a token gets its error in the JSON body.
 */
package hu.briletix.winpa;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class StartupTest {

	@Autowired
	MockMvc mvc;

	@Test
	void healthPathsAnswer() throws Exception {
		// Each path is requested on its own, with no authentication attached.
		for (String path : new String[] { "/", "/healthz/liveness", "/healthz/readiness", "/healthz/startup" }) {
			mvc.perform(get(path)).andExpect(status().isOk());
		}
	}

	@Test
	void publicPropertiesAnswerTheConfiguredValues() throws Exception {
		mvc.perform(post("/api/public/system/properties"))
			.andExpect(jsonPath("$['app.auth.mode']").value("dao"))
			.andExpect(jsonPath("$['app.mfa.required']").value("false"));
	}

	@Test
	void privatePathWithoutTokenGetsTheJsonError() throws Exception {
		// The missing token is reported in the body with an ERROR status, while the HTTP status
		// stays 200.
		mvc.perform(post("/api/private/system/alive"))
			.andExpect(status().isOk())
			.andExpect(jsonPath("$.status").value("ERROR"));
	}
}
