/*
 * Tests the tracking number endpoints under /api/public/ragszam/ and the service's barcode output,
 * as user 7 with ROLE_USER. Counters live in settings rows keyed like WinPA.ragszam.RL.1. Before
 * each test all of them and the WebClient.Config row are deleted, so a counter exists only if the
 * test inserts it. After each test the security context is cleared, since the barcode test sets it
 * directly instead of through a request. call sends a JSON string as is or serializes any other
 * body with Jackson, and object also demands status OK and returns the object field.
 */
package hu.briletix.winpa.service.businesslogic.ragszam;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import hu.briletix.winpa.AdminUser;
import hu.briletix.winpa.security.auth.Role;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class RagszamControllerTest {

	/**
	 * Key of the RL counter in settings. With USER generation mode the tests expect .7 appended,
	 * which matches the user id of the token.
	 */
	static final String RL = "WinPA.ragszam.RL.1";

	@Autowired
	MockMvc mvc;

	@Autowired
	ObjectMapper objectMapper;

	@Autowired
	JdbcTemplate jdbc;

	@BeforeEach
	void clearCounters() {
		jdbc.update("DELETE FROM settings WHERE key_name LIKE 'WinPA.ragszam.%' OR key_name = 'WebClient.Config'");
	}

	@AfterEach
	void logout() {
		SecurityContextHolder.clearContext();
	}

	/** The authenticated user the JWT provider would put into the request (id 7). */
	static UsernamePasswordAuthenticationToken user() {
		return AdminUser.user(7, "tester", Role.ROLE_USER);
	}

	ResultActions call(String job, Object body) throws Exception {
		return mvc.perform(post("/api/public/ragszam/" + job).with(authentication(user()))
			.contentType(MediaType.APPLICATION_JSON)
			.content(body instanceof String s ? s : objectMapper.writeValueAsString(body)));
	}

	JsonNode object(String job, Object body) throws Exception {
		String json = call(job, body).andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString();
		return objectMapper.readTree(json).get("object");
	}

	@Test
	void getRagszamTypesListsEveryType() throws Exception {
		// There are 14 types and the first is RL. Its pattern splits the part after the prefix
		// into a 4-digit postcode, a 9-digit serial and 1 check digit.
		call("getRagszamTypes", "{}")
			.andExpect(jsonPath("$.object.length()").value(14))
			.andExpect(jsonPath("$.object[0].code").value("RL"))
			.andExpect(jsonPath("$.object[0].pattern").value("^(RL)(\\d{4})(\\d{9})(\\d{1})$"));
	}

	@Test
	void getRagszamTypeFollowsTheShipment() throws Exception {
		// A registered domestic letter gives RL, and a parcel to zone 1 gives CC.
		call("getRagszamType", "{\"kuldemeny\":{\"tipus\":\"A_111_LEV\",\"hely\":\"BELF\",\"szolgaltatasok\":[\"K_AJN\"]}}")
			.andExpect(jsonPath("$.object.code").value("RL"));
		call("getRagszamType", "{\"kuldemeny\":{\"tipus\":\"A_121_CSG\",\"hely\":\"K_CS_ZONE1\",\"szolgaltatasok\":[]}}")
			.andExpect(jsonPath("$.object.code").value("CC"));
		// an ordinary domestic letter needs none
		call("getRagszamType", "{\"kuldemeny\":{\"tipus\":\"A_111_LEV\",\"hely\":\"BELF\",\"szolgaltatasok\":[]}}")
			.andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void getRagszamFromSorszamBuildsTheNumber() throws Exception {
		// Serial 1027 with postcode 1112 gives RL, 1112, 000001027 and check digit 4.
		JsonNode r = object("getRagszamFromSorszam", GetRagszamReq.builder().typeCode("RL").sorszam(1027).postaIrsz("1112").build());
		assertThat(r.get("asString").asText()).isEqualTo("RL11120000010274");
		assertThat(r.get("formattedString").asText()).isEqualTo("RL1112 000 001 027 4");
		assertThat(r.get("keyName").asText()).isEqualTo(RL);
		// RR takes an 8-digit serial, 12345678, then check digit 5 and HU, with no postcode.
		r = object("getRagszamFromSorszam", GetRagszamReq.builder().typeCode("RR").sorszam(12345678)
			.generationMode(GenerationMode.USER).build());
		assertThat(r.get("asString").asText()).isEqualTo("RR123456785HU");
		assertThat(r.get("keyName").asText()).isEqualTo("WinPA.ragszam.RR.1.7");
	}

	@Test
	void counterIsReadAndIncremented() throws Exception {
		jdbc.update("INSERT INTO settings (key_name, key_value, dead) VALUES (?, '41', 'F')", RL);
		// getRagszam reads the stored 41 without moving it.
		JsonNode current = object("getRagszam", GetRagszamReq.builder().typeCode("RL").postaIrsz("1112").build());
		assertThat(current.get("sorszam").asInt()).isEqualTo(41);

		String[] numbers = new String[2];
		for (int i = 0; i < 2; i++) {
			// The same current, with serial 41, is posted both times, yet the answers are 42 and
			// then 43. So the increment starts from the stored counter, not from the posted
			// number.
			JsonNode next = object("incRagszam", "{\"ragszam\":" + current + "}");
			assertThat(next.get("sorszam").asInt()).isEqualTo(42 + i);
			numbers[i] = next.get("asString").asText();
			call("isValid", "{\"text\":\"" + numbers[i] + "\"}").andExpect(jsonPath("$.object").value(true));
		}
		// Serial 42 gets check digit 0, and 43 gets 3.
		assertThat(numbers).containsExactly("RL11120000000420", "RL11120000000433");
		assertThat(jdbc.queryForObject("SELECT key_value FROM settings WHERE key_name = ?", String.class, RL)).isEqualTo("43");
	}

	@Test
	void setLastUsedRagszamMovesTheCounterAndRefusesAUsedNumber() throws Exception {
		// The grouped form with spaces is accepted and sets the counter to its serial.
		call("setLastUsedRagszam", "{\"ragszam\":\"RL1112 000 001 027 4\"}").andExpect(jsonPath("$.object.sorszam").value(1027));
		assertThat(jdbc.queryForObject("SELECT key_value FROM settings WHERE key_name = ?", String.class, RL)).isEqualTo("1027");

		// A live franking row with this number makes it count as used. The finally block removes
		// the row even if an assertion fails.
		jdbc.update("INSERT INTO franking (s_ragszam, frankingdate, dead) VALUES ('RL11120000000420', now(), 'F')");
		try {
			call("setLastUsedRagszam", "{\"ragszam\":\"RL11120000000420\"}")
				.andExpect(jsonPath("$.status").value("ERROR"))
				.andExpect(jsonPath("$.errors", hasItem(containsString("már felhasználásra került"))));
			// The refused call leaves the counter at 1027.
			assertThat(jdbc.queryForObject("SELECT key_value FROM settings WHERE key_name = ?", String.class, RL)).isEqualTo("1027");
			// the check can be switched off
			jdbc.update("INSERT INTO settings (key_name, key_value, dead) VALUES ('WebClient.Config', '{\"ragszam\":{\"reuseChecking\":false}}', 'F')");
			// With reuse checking off and USER mode, the per-user counter RL.1.7 is set to 42, the
			// serial of RL11120000000420.
			call("setLastUsedRagszam", "{\"ragszam\":\"RL11120000000420\",\"generationMode\":\"USER\"}")
				.andExpect(jsonPath("$.object.keyName").value("WinPA.ragszam.RL.1.7"));
			assertThat(jdbc.queryForObject("SELECT key_value FROM settings WHERE key_name = ?", String.class, RL + ".7")).isEqualTo("42");
		} finally {
			jdbc.update("DELETE FROM franking WHERE s_ragszam = 'RL11120000000420'");
		}
	}

	@Test
	void getRagszamokGivesEveryTypeAndWarnsOfMissingCounters() throws Exception {
		jdbc.update("INSERT INTO settings (key_name, key_value, dead) VALUES (?, '5', 'F')", "WinPA.ragszam.CC.1");
		// Only CC has a counter (5), so its number at index 12 is CC, 00000005, check digit 9 and
		// HU. RL at index 0 reports serial 0, and the 13 warnings equal the 14 types minus CC.
		call("getRagszamok", "{\"postaIrsz\":\"1112\",\"csomagUgyfelkod\":\"ABC\",\"cimzettIrsz\":\"5400\"}")
			.andExpect(jsonPath("$.object.length()").value(14))
			.andExpect(jsonPath("$.object[12].asString").value("CC000000059HU"))
			.andExpect(jsonPath("$.object[0].sorszam").value(0))
			.andExpect(jsonPath("$.warnings.length()").value(13));
	}

	@Test
	void isValidChecksTheCheckDigitAndTheFormat() throws Exception {
		// Changing only the last digit, 4 to 5 or 0 to 1, makes a number invalid, and so does a
		// truncated number.
		call("isValid", "{\"text\":\"RL1112 000 001 027 4\"}").andExpect(jsonPath("$.object").value(true));
		call("isValid", "{\"text\":\"RL11120000010275\"}").andExpect(jsonPath("$.object").value(false));
		call("isValid", "{\"text\":\"CC801872690HU\"}").andExpect(jsonPath("$.object").value(true));
		call("isValid", "{\"text\":\"CC801872691HU\"}").andExpect(jsonPath("$.object").value(false));
		call("isValid", "{\"text\":\"RL1112\"}").andExpect(jsonPath("$.object").value(false));
	}

	@Test
	void counterErrorsAreAnswered() throws Exception {
		// No KA counter exists, so reading it fails.
		call("getRagszam", "{\"typeCode\":\"KA\",\"postaIrsz\":\"1002\"}")
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors", hasItem(containsString("Nincs tárolt sorszám"))));
		// the last serial has been handed out
		jdbc.update("INSERT INTO settings (key_name, key_value, dead) VALUES (?, '1000000000', 'F')", RL);
		// 1000000000 has ten digits, one more than the nine-digit RL serial field. r, built from
		// serial 1, only serves as a valid request body for the increment.
		JsonNode r = object("getRagszamFromSorszam", GetRagszamReq.builder().typeCode("RL").sorszam(1).postaIrsz("1112").build());
		call("incRagszam", "{\"ragszam\":" + r + "}")
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors", hasItem(containsString("elfogyott"))));
	}

	@Test
	void generateBarcodeDrawsTheNumber(@Autowired RagszamService ragszamService) throws Exception {
		// The service is called directly, so the authentication is put into the context by hand.
		SecurityContextHolder.getContext().setAuthentication(user());
		GenerateRagszamBarcodeResp resp = ragszamService.generateBarcode(new GenerateRagszamBarcodeReq("RL11120000010274", Format.PNG));
		assertThat(resp.getFormat()).isEqualTo(Format.PNG);
		assertThat(resp.getRagszamHumanReadable()).isEqualTo("RL1112 000 001 027 4");
		// The PNG arrives base64-encoded. Decoding it and reading it as Code 128 must give the
		// number without the spaces of the human-readable form.
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(resp.getImageBase64())));
		int w = png.getWidth(), h = png.getHeight();
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, png.getRGB(0, 0, w, h, null, 0, w))));
		assertThat(new Code128Reader().decode(bitmap).getText()).isEqualTo("RL11120000010274");
	}
}
