/*
 * Gives the forms tests an authenticated MockMvc client, direct table inserts that are undone
 * after each test, generated parcel numbers and PDF text extraction. logIn() runs before each test
 * and sets user, which asUser attaches to every request; logInAsStoredUser() can replace it later
 * in a test. insert(...) pushes each written row onto rows, and removeRows() walks them newest
 * first, so items are deleted before the departments, partners and lists they point to.
 */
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

import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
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
		// The user is rebuilt before every test, so a switch to the stored user in one test does
		// not carry over to the next.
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
		// The service puts the technical user's authentication into the security context. It is
		// copied into user and the context is cleared, so it reaches requests only through asUser.
		securityService.authenticateTechnicalUser();
		user = SecurityContextHolder.getContext().getAuthentication();
		SecurityContextHolder.clearContext();
	}

	MockHttpServletRequestBuilder asUser(MockHttpServletRequestBuilder request) {
		return request.with(authentication(user));
	}

	JsonNode call(String url, Object body) throws Exception {
		// A String body is sent as is, and anything else is serialised with Jackson. Any status
		// other than 200 fails the test.
		String json = mvc.perform(asUser(post(url)).contentType(MediaType.APPLICATION_JSON)
				.content(body instanceof String s ? s : objectMapper.writeValueAsString(body)))
			.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return objectMapper.readTree(json);
	}

	/** Rows written by the test, removed after it with what the jobs added to them. */
	final Deque<Object[]> rows = new ArrayDeque<>();

	int insert(String table, Map<String, Object> values) {
		// SimpleJdbcInsert takes the map keys as column names and returns the generated id column.
		int id = new SimpleJdbcInsert(jdbc).withTableName(table).usingGeneratedKeyColumns("id").executeAndReturnKey(values).intValue();
		// push adds at the head of the deque, so the loop in removeRows goes from the newest row
		// to the oldest.
		rows.push(new Object[] { table, id });
		return id;
	}

	@AfterEach
	void removeRows() {
		Set<Integer> books = new HashSet<>();
		for (Object[] row : rows) {
			if (row[0].equals("franking")) {
				for (String table : List.of("vam_cn23", "vam_adat", "vam_dokumentum")) {
					jdbc.update("DELETE FROM " + table + " WHERE id_franking = ?", row[1]);
				}
				// Transfer book items are deleted and their book ids collected. The Set keeps a
				// book shared by several items only once.
				books.addAll(jdbc.queryForList("DELETE FROM transfer_book_item WHERE id_item = ? RETURNING id_transfer_book", Integer.class, row[1]));
			}
			jdbc.update("DELETE FROM " + row[0] + " WHERE id = ?", row[1]);
		}
		// Books are deleted last, once no item row refers to them.
		books.forEach(book -> jdbc.update("DELETE FROM transfer_book WHERE id = ?", book));
	}

	/** A new international parcel number (CC, 8 digits, S10 check digit, HU): used once a day. */
	static String s10() {
		// Eight random digits are weighted, summed and taken modulo 11. For example, 00000001
		// gives sum 7 and check 11 - 7 = 4, so the number is CC000000014HU. A remainder of 1 gives
		// 10, written as 0, and a remainder of 0 gives 11, written as 5.
		String digits = String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
		int[] weights = { 8, 6, 4, 2, 3, 5, 9, 7 };
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			sum += weights[i] * (digits.charAt(i) - '0');
		}
		int check = 11 - sum % 11;
		return "CC" + digits + (check == 10 ? 0 : check == 11 ? 5 : check) + "HU";
	}

	/** The printed form: CC 801 872 690 HU. */
	static String formatted(String ragszam) {
		// Takes characters 0-1, 2-4, 5-7 and 8-10 and appends HU, so it expects the 13-character
		// form that s10() produces.
		return String.join(" ", ragszam.substring(0, 2), ragszam.substring(2, 5), ragszam.substring(5, 8), ragszam.substring(8, 11), "HU");
	}


	/** Page count and text (zero-width spaces removed) of a PDF. */
	static PdfText pdf(byte[] bytes) throws Exception {
		try (PDDocument doc = PDDocument.load(bytes)) {
			// Zero-width spaces are removed so that contains(...) can match words the PDF text
			// splits with them.
			return new PdfText(doc.getNumberOfPages(), new PDFTextStripper().getText(doc).replace("\u200B", ""));
		}
	}

	static PdfText pdf(JsonNode response) throws Exception {
		// The form endpoints return the PDF Base64-encoded in object.
		return pdf(Base64.getDecoder().decode(response.get("object").asText()));
	}

	record PdfText(int pages, String text) {
	}
}
