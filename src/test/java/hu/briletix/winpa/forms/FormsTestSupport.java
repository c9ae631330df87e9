package hu.briletix.winpa.forms;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.Role;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Shared by the forms and transfer book tests: a logged-in user on every request, JSON posts, rows
 * written straight into the test database, and the text of a PDF.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
abstract class FormsTestSupport {

	@Autowired
	MockMvc mvc;

	@Autowired
	ObjectMapper objectMapper;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	SecurityService securityService;

	Authentication user;

	/** The token and details the JWT provider builds after a login (no users row behind it). */
	@BeforeEach
	void logIn() {
		CustomWebAuthenticationDetails details = new CustomWebAuthenticationDetails();
		UserModel userModel = new UserModel();
		userModel.setId(7);
		userModel.setUsername("tester");
		details.setUserModel(userModel);
		details.setPrivilegesForDepartments(new HashMap<>());
		UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken("tester", null, List.of(Role.ROLE_ADMIN));
		token.setDetails(details);
		user = token;
	}

	/** The technical user, stored in the users table, as the logged-in user. */
	void logInAsStoredUser() {
		securityService.authenticateTechnicalUser();
		user = SecurityContextHolder.getContext().getAuthentication();
		SecurityContextHolder.clearContext();
	}

	MockHttpServletRequestBuilder asUser(MockHttpServletRequestBuilder request) {
		return request.with(authentication(user));
	}

	JsonNode call(String url, Object body) throws Exception {
		String json = mvc.perform(asUser(post(url)).contentType(MediaType.APPLICATION_JSON)
				.content(body instanceof String s ? s : objectMapper.writeValueAsString(body)))
			.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return objectMapper.readTree(json);
	}

	int insert(String table, Map<String, Object> values) {
		return new SimpleJdbcInsert(jdbc).withTableName(table).usingGeneratedKeyColumns("id").executeAndReturnKey(values).intValue();
	}

	/** Page count and text (zero-width spaces removed) of a PDF. */
	static PdfText pdf(byte[] bytes) throws Exception {
		try (PDDocument doc = PDDocument.load(bytes)) {
			return new PdfText(doc.getNumberOfPages(), new PDFTextStripper().getText(doc).replace("\u200B", ""));
		}
	}

	static PdfText pdf(JsonNode response) throws Exception {
		return pdf(Base64.getDecoder().decode(response.get("object").asText()));
	}

	record PdfText(int pages, String text) {
	}
}
