/*
 * Tests the import of delivery certificate PDFs. Each test writes PDFs with an embedded
 * certificate XML into a temporary folder, then posts /api/private/eki/process with that root
 * folder and a store folder. The task id it returns is passed to ImporterTestSupport.finished
 * before the task's errors and last message are checked. Assertions read the eki row stored for
 * each ragszám, the matching tertik row and files in the store, and further tests cover the export
 * and download endpoints. Signer builds self-signed certificates and detached PKCS#7 signatures
 * for the signature check.
 */
package hu.briletix.winpa.service.businesslogic.importer;

import static hu.briletix.winpa.service.businesslogic.importer.ImporterTestSupport.as;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Delivery certificates: PDFs carrying the certificate XML, built (and signed with a self-signed
 * certificate) here.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class EkiTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	ObjectMapper objectMapper;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	LongRunningTaskService taskService;
	@Autowired
	ThreadPoolTaskExecutor longRunningTaskExecutor;

	@TempDir
	Path dir;
	/**
	 * The user sent with every request through as(admin); its id and name are set before each
	 * test.
	 */
	UserModel admin = new UserModel();

	@BeforeEach
	void login() {
		admin.setId(1);
		admin.setUsername("admin");
	}

	@Test
	void processFilesCertificatesOfStoredShipmentsAndUpdatesTheirReturnReceipts() throws Exception {
		String rag1 = shipment(), rag2 = shipment();
		// The folder parts mirror the XML: 12345678 is its felado_megallapodas, and 2024-03-15 is
		// the day of its 240315 closing and posting stamps.
		pdf(dir.resolve("in/12345678/2024-03-15"), rag1, null);
		pdf(dir.resolve("in/12345678/2024-03-15"), rag2, null);

		Task task = process("in", null);

		assertThat(task.getErrors()).isEmpty();
		for (String rag : List.of(rag1, rag2)) {
			Map<String, Object> eki = eki(rag);
			assertThat(eki).containsEntry("processed_ok", "Y").containsEntry("xsd_verzio", "1.0");
			assertThat(dir.resolve("store/" + eki.get("unique_file_name"))).exists();
			// After processing, the shipment's return receipt row holds kezbesitve 0 and the
			// receiver name taken from the XML's atvetel block.
			assertThat(jdbc.queryForMap("SELECT kezbesitve, atvevo_nev FROM tertik WHERE id_franking = ?",
					eki.get("id_franking"))).containsEntry("kezbesitve", 0).containsEntry("atvevo_nev", "Kiss Bela");
		}
	}

	@Test
	void exportCopiesIntoTheFoldersOfTheRequest() throws Exception {
		String rag = shipment();
		pdf(dir.resolve("in/12345678/2024-03-15"), rag, null);
		process("in", null);
		Integer id = (Integer) eki(rag).get("id");

		// With agreement and date folders on, the copy lands under 12345678/2024-03-15. The
		// pattern fills in the ragszám and the receiver name, giving "<rag>_Kiss Bela.pdf".
		mvc.perform(post("/api/public/eki/export").with(as(admin)).contentType(MediaType.APPLICATION_JSON)
				.content(json(Map.of("ekiStore", dir.resolve("store").toString(), "destDir", dir.resolve("out").toString(),
						"onlyNew", true, "fileNamePattern", "${kuldemenyAzonosito}_${atvetelAtvevoNev}",
						"createDepartmentFolders", false, "createMegallapodasFolders", true, "createDatumFolders", true,
						"copyNaploFajl", false, "createUserFolders", false, "ids", List.of(id)))))
				.andExpect(jsonPath("$.status").value("OK"));

		assertThat(dir.resolve("out/12345678/2024-03-15/" + rag + "_Kiss Bela.pdf")).exists();
		assertThat(eki(rag).get("exported_stamp")).isNotNull();
	}

	@Test
	void downloadAnswersTheStoredPdfWithItsOriginalName() throws Exception {
		String rag = shipment();
		byte[] pdf = pdf(dir.resolve("in/12345678/2024-03-15"), rag, null);
		process("in", null);

		// The answer carries the name the file was imported under and exactly the bytes written,
		// while an unknown id answers ERROR.
		JsonNode resp = call("/api/public/eki/download", Map.of("id", eki(rag).get("id"), "ekiStore", dir.resolve("store").toString()));
		assertThat(resp.get("fileName").asText()).isEqualTo("Kezbesitesi_igazolas_" + rag + ".pdf");
		assertThat(Base64.getDecoder().decode(resp.get("base64Content").asText())).isEqualTo(pdf);

		assertThat(call("/api/public/eki/download", Map.of("id", -1, "ekiStore", "x")).get("status").asText()).isEqualTo("ERROR");
	}

	@Test
	void folderKindsEmailHkpNaploAndMissingFolder() throws Exception {
		String ragEmail = shipment(), ragHkp = shipment();
		pdf(dir.resolve("eki-email/inbox"), ragEmail, null);
		// The hkp case nests zips: the krx is itself a zip holding the certificate PDF, and it is
		// zipped again into csomag.zip.
		byte[] krx = zip("Kezbesitesi_igazolas_" + ragHkp + ".pdf", pdf(dir.resolve("tmp"), ragHkp, null));
		Files.createDirectories(dir.resolve("eki-hkp"));
		Files.write(dir.resolve("eki-hkp/csomag.zip"), zip("igazolasok.krx", krx));

		assertThat(process("eki-email", null).getErrors()).isEmpty();
		assertThat(process("eki-hkp", null).getErrors()).isEmpty();
		assertThat(eki(ragEmail).get("processed_ok")).isEqualTo("Y");
		assertThat(eki(ragHkp).get("processed_ok")).isEqualTo("Y");

		String ragNaplo = shipment(), ragUnlisted = shipment();
		Path day = dir.resolve("naplo/12345678/2024-03-15");
		pdf(day, ragNaplo, null);
		pdf(day, ragUnlisted, null);
		// The naplo XML lists only the first PDF, by a Windows path in another folder. With
		// processOnlyNaploFile, that file is imported and the unlisted PDF in the same folder gets
		// no eki row.
		Files.writeString(day.resolve("naplo_20240315_" + ragNaplo + ".xml"), "<naplo><kezbesitesi_igazolas><file_path>"
				+ "D:\\eki\\Kezbesitesi_igazolas_" + ragNaplo + ".pdf</file_path></kezbesitesi_igazolas></naplo>");
		assertThat(process("naplo", "processOnlyNaploFile").getErrors()).isEmpty();
		assertThat(eki(ragNaplo).get("processed_ok")).isEqualTo("Y");
		assertThat(jdbc.queryForObject("SELECT count(*) FROM eki WHERE kuldemeny_azonosito = ?", Integer.class, ragUnlisted)).isZero();

		// A root folder that does not exist ends the task with an error and a closing message
		// instead of an empty run.
		Task missing = process("nincs-ilyen", null);
		assertThat(missing.getErrors()).anyMatch(e -> e.contains("nem létezik"));
		assertThat(missing.getLastMessage()).isEqualTo("Az EKI-k feldolgozása megszakadt.");
	}

	@Test
	void signatureIsCheckedWhenAsked() throws Exception {
		Signer signer = Signer.selfSigned("CN=EKI teszt");
		// the trusted roots of the test profile (app.eki.signature.trusted-certificates)
		Files.write(Path.of("target/test-eki-trusted.der"), signer.cert().getEncoded());
		// Four cases: signed by the trusted certificate, signed by it and then altered, unsigned,
		// and signed by an unknown self-signed certificate.
		String good = shipment(), tampered = shipment(), unsigned = shipment(), untrusted = shipment();
		Path in = dir.resolve("in/12345678/2024-03-15");
		pdf(in, good, signer);
		pdf(in, unsigned, null);
		pdf(in, untrusted, Signer.selfSigned("CN=Más aláíró"));
		byte[] bytes = pdf(in, tampered, signer);
		// ISO-8859-1 maps each byte to one char and back, so only the title bytes change.
		// "EKI-EREDETI" and "EKI-MODOSIT" are both 11 characters, so every offset stays the same
		// while the signed bytes no longer match the signature.
		String text = new String(bytes, StandardCharsets.ISO_8859_1).replace("EKI-EREDETI", "EKI-MODOSIT");
		Files.write(in.resolve("Kezbesitesi_igazolas_" + tampered + ".pdf"), text.getBytes(StandardCharsets.ISO_8859_1));

		process("in", "checkSignature");

		assertThat(eki(good).get("processed_ok")).isEqualTo("Y");
		// A certificate whose signature fails is stored with processed_ok N and is not linked to
		// any shipment.
		assertThat(eki(tampered)).containsEntry("processed_ok", "N").containsEntry("id_franking", null);
		assertThat((String) eki(tampered).get("processed_message")).contains("aláírása érvénytelen");
		assertThat((String) eki(unsigned).get("processed_message")).contains("Nem található aláírás");
		assertThat((String) eki(untrusted).get("processed_message")).contains("aláírása érvénytelen");
	}

	@Test
	void aFileProcessedBeforeIsSkippedByNameAndByContent() throws Exception {
		String rag = shipment();
		byte[] pdf = pdf(dir.resolve("in/12345678/2024-03-15"), rag, null);
		process("in", null);
		Files.createDirectories(dir.resolve("again/12345678/2024-03-16"));
		// Same bytes under another file name and in another folder; after a second run over "in"
		// and a run over "again", only one eki row and one tertik row may exist for the ragszám.
		Files.write(dir.resolve("again/12345678/2024-03-16/masolat_" + rag + ".pdf"), pdf);

		process("in", null);
		process("again", null);

		assertThat(jdbc.queryForObject("SELECT count(*) FROM eki WHERE kuldemeny_azonosito = ?", Integer.class, rag)).isEqualTo(1);
		assertThat(jdbc.queryForObject("SELECT count(*) FROM tertik t JOIN franking f ON f.id = t.id_franking WHERE f.s_ragszam = ?",
				Integer.class, rag)).isEqualTo(1);
	}

	// ---------------------------------------------------------------------------------------------

	/** A stored shipment with a new ragszám. */
	String shipment() {
		// A random 9-digit zero-padded number between RL and HU, for example 42 gives
		// RL000000042HU. The row is dated now() and is not linked to any department.
		String rag = String.format("RL%09dHU", ThreadLocalRandom.current().nextInt(1_000_000_000));
		jdbc.update("INSERT INTO franking (s_ragszam, s_tipus, s_hely, frankingdate, darabszam, dead) VALUES (?, 'A_111_LEV', 'BELF', now(), 1, 'F')", rag);
		return rag;
	}

	Map<String, Object> eki(String rag) {
		// Takes the newest eki row for the ragszám. queryForMap throws when there is none, so an
		// expected row that is missing fails the test there.
		return jdbc.queryForMap("SELECT * FROM eki WHERE kuldemeny_azonosito = ? ORDER BY id DESC LIMIT 1", rag);
	}

	Task process(String rootDir, String flag) throws Exception {
		// Copied into a HashMap because Map.of is immutable and a flag such as checkSignature or
		// processOnlyNaploFile may be added as true.
		Map<String, Object> request = new HashMap<>(Map.of("rootDir", dir.resolve(rootDir).toString(),
				"ekiStore", dir.resolve("store").toString()));
		if (flag != null) {
			request.put(flag, true);
		}
		JsonNode resp = call("/api/private/eki/process", request);
		return ImporterTestSupport.finished(taskService, longRunningTaskExecutor, resp.get("taskId").asText());
	}

	JsonNode call(String url, Object body) throws Exception {
		// No status is checked here; callers read status, errors or taskId from the parsed body.
		return objectMapper.readTree(mvc.perform(post(url).with(as(admin)).contentType(MediaType.APPLICATION_JSON)
				.content(json(body))).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	String json(Object body) throws Exception {
		return objectMapper.writeValueAsString(body);
	}

	/** Writes Kezbesitesi_igazolas_<rag>.pdf into the folder: one page, the certificate XML embedded. */
	static byte[] pdf(Path folder, String rag, Signer signer) throws Exception {
		// The XML names the ragszám as the shipment id, Kiss Bela as both recipient and receiver,
		// two notice times and a handover at 240318_101500.
		String xml = "<kezbesitesi_igazolas><efj_adatok><efj_zaras>240315_101500</efj_zaras><xsd_verzio>1.0</xsd_verzio></efj_adatok>"
				+ "<felado><felado_megallapodas>12345678</felado_megallapodas><felado_nev>Felado Kft</felado_nev></felado>"
				+ "<kuldemeny><azonosito>" + rag + "</azonosito><cimzett_nev>Kiss Bela</cimzett_nev>"
				+ "<felvetel_datum>240315_120000</felvetel_datum></kuldemeny>"
				+ "<ertesites><idopont>240316_090000</idopont><idopont>240318_090000</idopont></ertesites>"
				+ "<atvetel><idopont>240318_101500</idopont><atvevo_nev>Kiss Bela</atvevo_nev><atvetel_jogcim>C</atvetel_jogcim></atvetel>"
				+ "</kezbesitesi_igazolas>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			// The signature test rewrites this title to alter a signed file without changing its
			// length.
			doc.getDocumentInformation().setTitle("EKI-EREDETI");
			// The XML is attached as an embedded file named igazolas.xml in the catalog's
			// EmbeddedFiles name tree.
			PDEmbeddedFile file = new PDEmbeddedFile(doc, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			PDComplexFileSpecification spec = new PDComplexFileSpecification();
			spec.setFile("igazolas.xml");
			spec.setEmbeddedFile(file);
			PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
			tree.setNames(Map.of("igazolas.xml", spec));
			PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
			names.setEmbeddedFiles(tree);
			doc.getDocumentCatalog().setNames(names);
			doc.save(out);
		}
		// When a signer is given, the signed bytes replace the plain ones. The bytes are both
		// written and returned so tests can compare a download or wrap them in a zip.
		byte[] bytes = signer == null ? out.toByteArray() : signer.sign(out.toByteArray());
		Files.createDirectories(folder);
		Files.write(folder.resolve("Kezbesitesi_igazolas_" + rag + ".pdf"), bytes);
		return bytes;
	}

	/**
	 * Builds a zip with a single entry in memory.
	 */
	static byte[] zip(String entry, byte[] content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content);
		}
		return out.toByteArray();
	}

	/** A detached PKCS#7 (adbe.pkcs7.detached) signature made with the given key and certificate. */
	record Signer(KeyPair keys, X509Certificate cert) {
		/**
		 * Creates a fresh RSA key and a certificate whose issuer is its subject, serial 1, valid
		 * from 86400000 ms (24 h) before now to 24 h after, and signed with SHA256withRSA.
		 */
		static Signer selfSigned(String subject) throws Exception {
			KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			X500Name name = new X500Name(subject);
			return new Signer(keys, new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
					new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))));
		}

		/**
		 * Signs by appending a revision. PDFBox passes the signed byte ranges to the callback,
		 * which returns a CMS SignedData carrying the certificate. Passing false to generate keeps
		 * the content out of it, as a detached signature requires. The callback may only throw
		 * IOException, so any other failure is wrapped. saveIncremental keeps the unsigned bytes
		 * as a prefix of the output.
		 */
		byte[] sign(byte[] pdf) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (PDDocument doc = PDDocument.load(pdf)) {
				PDSignature signature = new PDSignature();
				signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
				signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
				signature.setSignDate(Calendar.getInstance());
				doc.addSignature(signature, content -> {
					try {
						CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
						generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
								.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
						generator.addCertificates(new JcaCertStore(List.of(cert)));
						return generator.generate(new CMSProcessableByteArray(IOUtils.toByteArray(content)), false).getEncoded();
					} catch (Exception ex) {
						throw new java.io.IOException(ex);
					}
				});
				doc.saveIncremental(out);
			}
			return out.toByteArray();
		}
	}
}
