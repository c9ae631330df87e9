/*
 * Drives the system, task, list, postcode, licence and post-office endpoints through MockMvc.
 * Requests are made as the admin: call posts a JSON body, and read pulls one string value out of a
 * response by a JsonPath expression. All tests run against the same application. For that reason
 * the task test uses its own task id, and the post-info test puts the shipped XML back. Background
 * work is waited for with Awaitility rather than assumed finished.
 */
package hu.briletix.winpa;

import static hu.briletix.winpa.AdminUser.admin;
import static org.awaitility.Awaitility.await;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import com.jayway.jsonpath.JsonPath;

/**
 * The system jobs through their controllers.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class SystemJobsTest {

	@Autowired
	MockMvc mvc;

	/**
	 * Posts the body as JSON with the admin token attached; an empty string sends an empty body.
	 */
	private ResultActions call(String path, String json) throws Exception {
		return mvc.perform(post(path).with(admin()).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	/**
	 * The generic result of JsonPath.read is returned as a String, so a number or object at the
	 * path fails with a ClassCastException.
	 */
	private String read(ResultActions result, String path) throws Exception {
		return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
	}

	@Test
	void aliveSessionsAndErrorEndpoint() throws Exception {
		call("/api/private/system/alive", "").andExpect(jsonPath("$.status").value("OK"));
		// The session start answers an identifier in text, which the end call takes back as its
		// raw body.
		String first = read(call("/api/private/system/session/start", ""), "$.text");
		call("/api/private/system/session/start", "");
		// ending one of two sessions keeps the program up
		call("/api/private/system/session/end", first).andExpect(jsonPath("$.status").value("OK"));
		call("/api/private/system/alive", "").andExpect(jsonPath("$.status").value("OK"));
		// The error endpoint is expected to report its fixed message as the first error.
		call("/api/private/system/error", "")
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors[0]").value("Hiba egy."));
	}

	@Test
	void versionNamesThePortfolioDueDateAndTheBuild() throws Exception {
		// The text before " - " is expected to show a date for object 6 and "not loaded" for the
		// unknown object 999. The build part after it is expected to be the same in both cases.
		call("/api/private/system/version", "{\"object\":6}").andExpect(jsonPath("$.text").value("Díjszabás:2025-01-01 - 1.0.0@2026-12-12"));
		call("/api/private/system/version", "{\"object\":999}").andExpect(jsonPath("$.text").value("Díjszabás:not loaded - 1.0.0@2026-12-12"));
	}

	@Test
	void updatesStatusAndPostcodeSearch() throws Exception {
		// The start-up updates finish in the background. The test therefore polls the status for
		// up to 60 seconds until the message reports success, and only then checks that isRunning
		// is false.
		await().atMost(Duration.ofSeconds(60)).until(() -> "Running update successful.".equals(read(call("/api/private/system/updates/status", ""), "$.object.message")));
		call("/api/private/system/updates/status", "")
			.andExpect(jsonPath("$.status").value("OK"))
			.andExpect(jsonPath("$.object.isRunning").value(false));
		// A first page of up to 500 rows is expected to contain these three settlements under
		// postcode 8477.
		call("/api/public/irszam/search", "{\"params\":{\"page\":0,\"maxPerPage\":500}}")
			.andExpect(jsonPath("$.objectList[?(@.irszam == '8477')].telepules", hasItems("Tüskevár", "Apácatorna", "Kisberzseny")));
		// A null page number is expected to be rejected with an ERROR status.
		call("/api/public/irszam/search", "{\"params\":{\"page\":null}}").andExpect(jsonPath("$.status").value("ERROR"));
		// Filtering by postcode is expected to give exactly the three rows of 8477.
		call("/api/public/irszam/search", "{\"irszam\":\"8477\",\"params\":{\"page\":0}}")
			.andExpect(jsonPath("$.count").value(3))
			.andExpect(jsonPath("$.objectList[*].irszam", everyItem(is("8477"))));
		// The lower-case "eger" with country HU is expected to return exactly one row, "Eger".
		call("/api/public/irszam/search", "{\"telepules\":\"eger\",\"orszagIsoKod\":\"HU\",\"params\":{\"page\":0}}")
			.andExpect(jsonPath("$.objectList[*].telepules", contains("Eger")));
		// An unknown postcode gives a count of 0, not an error.
		call("/api/public/irszam/search", "{\"irszam\":\"0000\",\"params\":{\"page\":0}}").andExpect(jsonPath("$.count").value(0));
		// The private DAO search takes part of a settlement name: "Tüske" is expected to find only
		// postcode 8477.
		call("/api/private/dao/irszam/search", "{\"telepules\":\"Tüske\",\"params\":{\"page\":0}}")
			.andExpect(jsonPath("$.objectList[*].irszam", contains("8477")));
	}

	@Test
	void licenceWithoutFileAnswersTheLicenceError() throws Exception {
		// Without a licence file, the first error starts with the licence check message and no
		// object is returned.
		call("/api/private/licence/getLicence", "")
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors[0]", startsWith("Licenc ellenőrzési hiba.")))
			.andExpect(jsonPath("$.object").doesNotExist());
	}

	@Test
	void testTaskIsCreatedReadListedAndCancelled() throws Exception {
		// The task id comes from the request, so the test can later read and cancel the task by
		// that fixed name.
		call("/api/private/tasks/createTest", "{\"taskId\":\"t-cancel\"}")
			.andExpect(jsonPath("$.text").value("Process started. TaskId: t-cancel"));
		call("/api/private/tasks/get", "{\"taskId\":\"t-cancel\"}").andExpect(jsonPath("$.object.state").value("RUNNING"));
		call("/api/private/tasks/getTasks", "").andExpect(jsonPath("$.object[*].id", hasItem("t-cancel")));
		// The cancel call only marks the state CANCEL, and the job reports CANCELLED when it
		// stops. That is why the state is polled below for up to five seconds.
		call("/api/private/tasks/cancel", "{\"taskId\":\"t-cancel\"}").andExpect(jsonPath("$.object.state").value("CANCEL"));
		// the job itself stops and answers CANCELLED
		await().atMost(Duration.ofSeconds(5)).until(() -> "CANCELLED".equals(read(call("/api/private/tasks/get", "{\"taskId\":\"t-cancel\"}"), "$.object.state")));
	}

	@Test
	void listIsAddedReadAndRemoved() throws Exception {
		// addList answers the uuid under which the list can be read back; getList then returns the
		// elements in their original order.
		String uuid = read(call("/api/private/list/addList", "{\"list\":[\"1\",\"2\"]}"), "$.uuid");
		call("/api/private/list/getList", "{\"uuid\":\"" + uuid + "\"}").andExpect(jsonPath("$.list[1]").value("2"));
		call("/api/private/list/removeList", "{\"uuid\":\"" + uuid + "\"}").andExpect(jsonPath("$.status").value("OK"));
		// After removal, getList is expected to answer with no list value.
		call("/api/private/list/getList", "{\"uuid\":\"" + uuid + "\"}").andExpect(jsonPath("$.list").doesNotExist());
	}

	@Test
	void postInfoSearchAndReplace() throws Exception {
		// The type and name filters together are expected to leave a single service point in
		// Szeged.
		call("/api/public/postinfo/search", "{\"servicePointType\":\"PM\",\"nameContains\":\"szeged\"}")
			.andExpect(jsonPath("$.result.length()").value(1))
			.andExpect(jsonPath("$.result[0].city").value("Szeged"));
		// A search with no criteria is expected to be rejected.
		call("/api/public/postinfo/search", "{}").andExpect(jsonPath("$.status").value("ERROR"));

		// The shipped file is read first, so that the finally block can restore it both in the
		// service and on disk.
		Path shipped = Path.of("postInfo", "PostInfo.xml");
		byte[] original = Files.readAllBytes(shipped);
		// A one-entry document with a single PM service point in Eger; after the upload, a PM
		// search must return only that entry.
		String replacement = "<posts><post isPostPoint=\"0\" zipCode=\"3300\"><ID>9</ID><name>Eger 1 posta</name><city>Eger</city>"
				+ "<street><name>Széchenyi</name><type>utca</type><houseNumber>22.</houseNumber></street>"
				+ "<ServicePointType>PM</ServicePointType></post></posts>";
		try {
			mvc.perform(multipart("/api/public/postinfo/replace").file(new MockMultipartFile("file", "p.xml", "text/xml", replacement.getBytes("UTF-8"))).with(admin()))
				.andExpect(jsonPath("$.status").value("OK"));
			call("/api/public/postinfo/search", "{\"servicePointType\":\"PM\"}")
				.andExpect(jsonPath("$.result.length()").value(1))
				.andExpect(jsonPath("$.result[0].name").value("Eger 1 posta"));
		} finally {
			// Re-uploading the original bytes restores the service's data, and writing them back
			// restores the file. Both happen even when an assertion above failed.
			mvc.perform(multipart("/api/public/postinfo/replace").file(new MockMultipartFile("file", "p.xml", "text/xml", original)).with(admin()));
			Files.write(shipped, original);
		}
	}
}
