/*
 * Exercises the transfer book endpoints from creation to deletion. Before each test, seed stores a
 * division, two departments, a partner and four franking rows: three in department A and one in B.
 * Every row carries a random ikt id type that each create request filters on, so rows left by
 * other tests or runs stay out of the books and item counts such as three hold exactly. The tests
 * then search, download, sign or delete the created books. A download with one id is parsed as a
 * PDF, and one with two comma-joined ids is read as a zip holding one PDF per book.
 */
package hu.briletix.winpa.forms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Transfer book: create, search, document, sign, delete. Each run's shipments carry
 * their own document type id, which the create request filters on.
 */
class TransferBookTest extends FormsTestSupport {

	/**
	 * Drawn anew before each test from 100000 up to, but excluding, Integer.MAX_VALUE; every
	 * seeded row and every create request uses it.
	 */
	int iktType;
	int departA;
	int departB;
	/**
	 * Ids of the three department A rows in insertion order; the search step uses the second one.
	 */
	List<Integer> itemsA = new ArrayList<>();
	/**
	 * Only the first department A row gets this ragszám, and the printed book must show its
	 * formatted form.
	 */
	String ragszam = s10();

	@BeforeEach
	void seed() {
		logInAsStoredUser();
		iktType = ThreadLocalRandom.current().nextInt(100000, Integer.MAX_VALUE);
		int division = insert("division", Map.of("kod", "D1", "nev", "Igazgatóság", "dead", "F"));
		departA = insert("depart", Map.of("kod", "A", "nev", "Pénzügyi osztály", "division", division, "dead", "F"));
		departB = insert("depart", Map.of("kod", "B", "nev", "Jogi osztály", "division", division, "dead", "F"));
		int partner = insert("partner", Map.of("nev", "Őrsi Ödön", "irsz", "1051", "telepules", "Budapest", "dead", "F"));
		// Subjects come out as "Tárgy 1" to "Tárgy 3", and only the i == 1 row carries the
		// ragszám.
		for (int i = 1; i <= 3; i++) {
			itemsA.add(franking(departA, partner, "Tárgy " + i, i == 1 ? ragszam : null));
		}
		// The department B row has to stay out of a book asked for department A, and it forms the
		// second book when books are split by department.
		franking(departB, partner, "Tárgy B", null);
	}

	/**
	 * Builds one franking row with direction 2, the direction createReq asks for. A HashMap is
	 * used because ragszam may be null, which Map.of would reject.
	 */
	int franking(int depart, int partner, String targy, String ragszam) {
		Map<String, Object> row = new HashMap<>();
		row.put("department", depart);
		row.put("partner", partner);
		row.put("ikt_direction", 2);
		row.put("ikt_id_type", iktType);
		row.put("ikt_title", targy);
		// The middle part is the subject length, so "Tárgy 1", "Tárgy 2", "Tárgy 3" and "Tárgy B"
		// all give "2024/7/1"; this value does not tell rows apart.
		row.put("iktato", "2024/" + targy.length() + "/1");
		row.put("s_tipus", "A_15_HIV");
		row.put("s_szolg", "K_AJN");
		row.put("s_ragszam", ragszam);
		row.put("darabszam", 1);
		// The current time falls inside the one-day-back, one-day-ahead window that createReq
		// sends.
		row.put("frankingdate", new Timestamp(System.currentTimeMillis()));
		row.put("dead", "F");
		return insert("franking", row);
	}

	/**
	 * The window is built from now, not from a fixed date, so rows seeded a moment earlier always
	 * fall inside it. The comment text is checked in the printed book.
	 */
	Map<String, Object> createReq(boolean breakByDepart) {
		Map<String, Object> req = new HashMap<>();
		req.put("periodStart", LocalDateTime.now().minusDays(1).toString());
		req.put("periodEnd", LocalDateTime.now().plusDays(1).toString());
		req.put("directions", List.of(2));
		req.put("iktIdType", iktType);
		req.put("breakByDepart", breakByDepart);
		req.put("breakByAddressee", false);
		req.put("onlyAjanlott", false);
		req.put("commentNotEmpty", false);
		req.put("comment", "Délutáni posta");
		return req;
	}

	/**
	 * ids.toString() lets one Integer or a comma-joined string such as "12,13" be sent. The raw
	 * bytes are returned because the answer may be a PDF or a zip.
	 */
	byte[] document(Object ids) throws Exception {
		return mvc.perform(asUser(get("/api/public/transferbook/document")).param("transferBookIds", ids.toString()))
			.andReturn().getResponse().getContentAsByteArray();
	}

	/**
	 * Builds a 60×20 white image with one blue line, encodes it as PNG and then as Base64, to
	 * serve as the signature image.
	 */
	static String pngBase64() throws Exception {
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 20);
		g.setColor(Color.BLUE);
		g.drawLine(0, 10, 60, 12);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	@Test
	void bookIsCreatedFoundPrintedSignedAndThenKept() throws Exception {
		// No split by department, but idDepartment narrows the book to department A, so exactly
		// one book with its three rows is expected.
		Map<String, Object> req = createReq(false);
		req.put("idDepartment", departA);
		JsonNode books = call("/api/public/transferbook/create", req).get("createdBooks");
		assertThat(books).hasSize(1);
		int id = books.get(0).get("id").asInt();
		assertThat(books.get(0).get("countOfItems").asInt()).isEqualTo(3);

		// Searching by the id of a single contained item must return the new book.
		JsonNode found = call("/api/public/transferbook/search", Map.of("containsItemId", itemsA.get(1)));
		assertThat(found.get("objectList").findValuesAsText("id")).contains(String.valueOf(id));

		PdfText unsigned = pdf(document(id));
		assertThat(unsigned.text()).contains("Tárgy 1", "Tárgy 2", "Tárgy 3", formatted(ragszam), "Őrsi Ödön", "Délutáni posta")
			.doesNotContain("Tárgy B");

		JsonNode signed = call("/api/public/transferbook/sign", Map.of("id", id, "signerName", "Kovács Éva", "signPngImageBase64", pngBase64()));
		assertThat(signed.get("status").asText()).isEqualTo("OK");
		assertThat(pdf(document(id)).text()).contains("Kovács Éva", "Tárgy 3");

		// Once the book is signed, a second signature with another name is refused, deletion is
		// refused, and the document still shows the first signer.
		JsonNode again = call("/api/public/transferbook/sign", Map.of("id", id, "signerName", "Más Valaki", "signPngImageBase64", pngBase64()));
		assertThat(again.get("errors").toString()).contains("Ezt a jegyzéket már aláírták.");
		JsonNode delete = call("/api/public/transferbook/delete", Map.of("id", id));
		assertThat(delete.get("errors").toString()).contains("Aláírt jegyzék nem törölhető!");
		assertThat(pdf(document(id)).text()).contains("Kovács Éva");
	}

	@Test
	void booksPerDepartmentComeAsZipAndAnUnsignedOneIsDeleted() throws Exception {
		// With a split by department and no idDepartment, the four rows give two books, A and B.
		// The zip entries are expected in the order the ids were sent.
		JsonNode books = call("/api/public/transferbook/create", createReq(true)).get("createdBooks");
		assertThat(books).hasSize(2);
		String a = books.get(0).get("id").asText();
		String b = books.get(1).get("id").asText();

		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(document(a + "," + b)))) {
			// readAllBytes reads only the current entry, so each entry is parsed as a PDF of its
			// own.
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				entries.add(e.getName());
				assertThat(pdf(zip.readAllBytes()).text()).contains("Átadójegyzék");
			}
		}
		assertThat(entries).containsExactly(a + ".pdf", b + ".pdf");

		// An unsigned book is deleted, is no longer found by its id, and a second delete of the
		// same id answers ERROR.
		assertThat(call("/api/public/transferbook/delete", Map.of("id", a)).get("status").asText()).isEqualTo("OK");
		assertThat(call("/api/public/transferbook/search", Map.of("id", a)).get("count").asInt()).isZero();
		assertThat(call("/api/public/transferbook/delete", Map.of("id", a)).get("status").asText()).isEqualTo("ERROR");
	}

	@Test
	void bookOfTwoDirectionsNamesBoth() throws Exception {
		Map<String, Object> req = createReq(false);
		// Every seeded row has direction 2, yet asking for directions 1 and 2 is expected to put a
		// heading naming both into the book.
		req.put("directions", List.of(1, 2));
		JsonNode books = call("/api/public/transferbook/create", req).get("createdBooks");
		assertThat(pdf(document(books.get(0).get("id").asInt())).text()).contains("Bejövő és kimenő küldemények");
	}

	@Test
	void nothingToListIsRefused() throws Exception {
		Map<String, Object> req = createReq(false);
		// No row of this run's type has direction 0, so create finds nothing and answers with an
		// error instead of a book.
		req.put("directions", List.of(0));
		JsonNode answer = call("/api/public/transferbook/create", req);
		assertThat(answer.get("errors").toString()).contains("A lekérdezés nem tartalmaz tételeket.");
	}
}
