/*
 * Exercises the transmitter REST endpoints end to end against real servers: servers() starts an
 * SFTP server, an FTP/FTPS server and an SMTP server on free ports, writes a small XML file and a
 * known_hosts entry, and each test posts JSON through MockMvc as an authenticated admin. Each test
 * then checks the JSON status and what arrived in the server's directory or mailbox. The servers,
 * ports and file sit in static fields shared by all tests, so servers() must run before any test
 * and stop() after the last. The EKI download runs as a task polled through
 * LongRunningTaskService, and its database rows are checked and removed through JdbcTemplate.
 */
package hu.briletix.winpa.service.transmitter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import hu.briletix.winpa.AdminUser;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;

/**
 * EFJ send in each mode and the EKI download, against SFTP (MINA SSHD), FTP/explicit FTPS (Apache
 * FtpServer) and SMTP (GreenMail) servers started by the test on free ports.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class TransmitterControllerTest {

	/**
	 * Static, so one directory serves the whole class and already exists when servers() runs; it
	 * holds the XML file, both server roots, the host key and the keystore.
	 */
	@TempDir
	static Path tmp;

	/**
	 * Each server is bound to port 0 or a dynamic port, so the real port is read back after start
	 * instead of being fixed.
	 */
	static SshServer sftp;
	static FtpServer ftp;
	/**
	 * Read from the listener after ftp.start(), because port 0 only becomes a real port once the
	 * listener is bound.
	 */
	static int ftpPort;
	static GreenMail smtp;
	/**
	 * Its file name is also the name under which assertArrived looks for the uploaded copy.
	 */
	static File efj;

	@Autowired
	MockMvc mvc;

	@Autowired
	LongRunningTaskService taskService;

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Injected so sendMailUsesTheConfiguredSmtpServer can point its smtpPort field at GreenMail
	 * for one call.
	 */
	@Autowired
	EMailTransmitterService emailTransmitterService;

	@BeforeAll
	static void servers() throws Exception {
		efj = tmp.resolve("efj-20240315_101500.xml").toFile();
		// This body is what the email test later expects to find inside the attachment.
		Files.writeString(efj.toPath(), "<?xml version=\"1.0\" encoding=\"windows-1250\"?>\n<feladojegyzek/>\n");

		// createDirectories returns tmp/sftp/upload and getParent gives tmp/sftp, so the server
		// root already contains the upload directory the requests name.
		Path sftpRoot = Files.createDirectories(tmp.resolve("sftp/upload")).getParent();
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.resolve("hostkey.ser")));
		// Only the pair u/p logs in; the wrong-password test depends on every other password
		// failing.
		sftp.setPasswordAuthenticator((user, password, session) -> "u".equals(user) && "p".equals(password));
		sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		// Sessions see sftpRoot as their root, so the remote path /out/87654321 in the EKI test
		// maps to tmp/sftp/out/87654321.
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
		sftp.start();
		// the program checks the host key against app.sftp.known-hosts (set for the tests)
		PublicKey hostKey = sftp.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
		Files.writeString(Path.of("target/test-known_hosts"), "[localhost]:" + sftp.getPort() + " " + PublicKeyEntry.toString(hostKey) + "\n");

		Path ftpRoot = Files.createDirectories(tmp.resolve("ftp/upload")).getParent();
		File keystore = tmp.resolve("ftps.p12").toFile();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		// Runs the current JDK's keytool to create a self-signed RSA key in a PKCS12 keystore; the
		// assertion stops setup if keytool exits with a nonzero code.
		assertThat(new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret")
			.start().waitFor()).isZero();
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore);
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("secret");
		SslConfiguration sslConfiguration = ssl.createSslConfiguration();
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// The same SSL configuration serves the data connections, so FTPS transfers are encrypted
		// as well as the control channel.
		data.setSslConfiguration(sslConfiguration);
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		listenerFactory.setSslConfiguration(sslConfiguration);
		listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		Listener listener = listenerFactory.createListener();
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener);
		// One account u/p rooted at ftpRoot; without WritePermission the server would refuse every
		// upload.
		BaseUser user = new BaseUser();
		user.setName("u");
		user.setPassword("p");
		user.setHomeDirectory(ftpRoot.toString());
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		ftpPort = listener.getPort();


		// dynamicPort picks a free port; GreenMail keeps every message it receives, and the tests
		// read them back by recipient domain.
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		smtp.stop();
		ftp.stop();
		sftp.stop();
	}

	/** The authenticated user the JWT provider would put into the request. */
	static UsernamePasswordAuthenticationToken user() {
		return AdminUser.user(1, "tester", Role.ROLE_ADMIN);
	}

	/**
	 * Every request goes under the private transmitter path with the admin authentication attached
	 * directly, and the returned ResultActions lets each test chain its expectations.
	 */
	ResultActions send(String path, String json) throws Exception {
		return mvc.perform(post("/api/private/transmitter/" + path).with(authentication(user()))
			.contentType(MediaType.APPLICATION_JSON).content(json));
	}

	/**
	 * Builds the body shared by the SFTP, FTP and FTPS tests; the host is always localhost so it
	 * matches the known_hosts entry, and efjXmlPath is the absolute path of the temp file.
	 */
	String ftpRequest(String mode, int port, String password, String remoteDir) {
		return """
			{"mode":"%s","host":"localhost","port":%d,"userName":"u","userPassword":"%s","ftpRemoteDir":"%s","efjXmlPath":"%s"}"""
			.formatted(mode, port, password, remoteDir, efj.getPath());
	}

	void assertArrived(String server) throws Exception {
		// Compares byte for byte the copy under the server root's upload directory with the source
		// file.
		assertThat(tmp.resolve(server + "/upload/" + efj.getName())).hasSameBinaryContentAs(efj.toPath());
	}

	@Test
	void efjSendBySftp() throws Exception {
		// Removes a copy left by an earlier run so only this upload can satisfy assertArrived.
		Files.deleteIfExists(tmp.resolve("sftp/upload/" + efj.getName()));
		// the mode is read in any letter case
		send("efj/send", ftpRequest("sftp", sftp.getPort(), "p", "upload")).andExpect(jsonPath("$.status").value("OK"));
		assertArrived("sftp");
	}

	/**
	 * The expectation is on errors[1], the second entry of the error list, which must carry the
	 * host key rejection text.
	 */
	@Test
	void sftpServerWhoseHostKeyIsNotKnownIsRefused() throws Exception {
		// the same server under a name that known_hosts does not list
		send("efj/send", ftpRequest("SFTP", sftp.getPort(), "p", "upload").replace("localhost", "127.0.0.1"))
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors[1]").value(org.hamcrest.Matchers.startsWith("reject HostKey")));
	}

	@Test
	void efjSendByFtp() throws Exception {
		Files.deleteIfExists(tmp.resolve("ftp/upload/" + efj.getName()));
		// FTP paths resolve against the user's home directory, so /upload here means
		// ftpRoot/upload.
		send("efj/send", ftpRequest("FTP", ftpPort, "p", "/upload")).andExpect(jsonPath("$.status").value("OK"));
		assertArrived("ftp");
	}

	@Test
	void efjSendByFtps() throws Exception {
		Files.deleteIfExists(tmp.resolve("ftp/upload/" + efj.getName()));
		// Same server and port as plain FTP; the session switches to TLS on the existing control
		// connection.
		send("efj/send", ftpRequest("FTPS", ftpPort, "p", "/upload")).andExpect(jsonPath("$.status").value("OK"));
		assertArrived("ftp");
	}

	@Test
	void efjSendByEmailAttachesTheFile() throws Exception {
		send("efj/send", """
			{"mode":"EMAIL","host":"localhost","port":%d,"useTls":false,"auth":false,"smtpFrom":"a@x.hu",
			 "smtpTo":"posta@x.hu","smtpSubject":"EFJ","smtpBody":"<p>EFJ</p>","efjXmlPath":"%s"}"""
			.formatted(smtp.getSmtp().getPort(), efj.getPath())).andExpect(jsonPath("$.status").value("OK"));

		// Part 0 of the multipart holds the body and part 1 the attached XML, checked for its
		// content and its file name.
		MimeMessage message = smtp.getReceivedMessagesForDomain("x.hu")[0];
		assertThat(message.getSubject()).isEqualTo("EFJ");
		MimeMultipart multipart = (MimeMultipart) message.getContent();
		assertThat(GreenMailUtil.getBody(multipart.getBodyPart(1))).contains("<feladojegyzek/>");
		assertThat(multipart.getBodyPart(1).getFileName()).isEqualTo(efj.getName());
	}

	@Test
	void sendMailUsesTheConfiguredSmtpServer() throws Exception {
		EMailTransmitterReq request = new EMailTransmitterReq();
		request.setSmtpTo("user@y.hu");
		request.setSmtpSubject("Kód");
		request.setSmtpBody("<p>Az Ön azonosítója: 123456</p>");
		// the configured app.mail.smtp.port (the stand-in's) points at this test's server meanwhile
		Object configuredPort = ReflectionTestUtils.getField(emailTransmitterService, "smtpPort");
		ReflectionTestUtils.setField(emailTransmitterService, "smtpPort", smtp.getSmtp().getPort());
		try {
			emailTransmitterService.sendMail(request);
		} finally {
			ReflectionTestUtils.setField(emailTransmitterService, "smtpPort", configuredPort);
		}

		MimeMessage message = smtp.getReceivedMessagesForDomain("y.hu")[0];
		// The request sets no sender, so the From address comes from the service's own
		// configuration.
		assertThat(message.getFrom()[0].toString()).isEqualTo("mailroom@localhost");
		// The body is nested: part 0 of the outer multipart is itself a multipart whose first part
		// is the HTML text.
		MimeMultipart related = (MimeMultipart) ((MimeMultipart) message.getContent()).getBodyPart(0).getContent();
		assertThat(related.getBodyPart(0).getContent()).isEqualTo("<p>Az Ön azonosítója: 123456</p>");
	}

	@Test
	void ekiDownloadFetchesTheNewFilesAsATask() throws Exception {
		// Clears rows left by earlier runs so the count below starts from zero.
		jdbc.update("DELETE FROM eki WHERE remote_file_name LIKE '/out/87654321/%'");
		// Places two files in a dated subfolder under the SFTP root, so listing the remote /out
		// directory yields exactly these two new files.
		Path day = Files.createDirectories(tmp.resolve("sftp/out/87654321/2024-03-15"));
		Files.writeString(day.resolve("Kezbesitesi_igazolas_RR123456785HU.pdf"), "%PDF-1.4 transmitter test", StandardCharsets.ISO_8859_1);
		Files.writeString(day.resolve("naplo_20240315.xml"), "<naplo/>");
		Path downloadDir = tmp.resolve("eki-in");

		// The regex keeps only the taskId value from the response body; if nothing matches, the
		// whole body would be used as the id.
		String taskId = send("eki/download", """
			{"host":"localhost","port":%d,"userName":"u","userPassword":"p","ftpRemoteDir":"/out","ftpDownloadDir":"%s"}"""
			.formatted(sftp.getPort(), downloadDir)).andExpect(jsonPath("$.status").value("OK"))
			.andReturn().getResponse().getContentAsString().replaceAll(".*\"taskId\":\"([^\"]+)\".*", "$1");

		Task task = taskService.getTask(taskId);
		// Polls at most 100 times 100 ms, about 10 seconds; running out of time does not fail
		// here, the assertions below do.
		for (int i = 0; i < 100 && !Task.STATE_FINISHED.equals(task.getState()); i++) {
			Thread.sleep(100);
		}
		assertThat(task.getErrors()).isEmpty();
		assertThat(task.getCountData()).isEqualTo(2);
		assertThat(((TransmitterResp) task.getData()).getFiles()).extracting(File::getName)
			.containsExactlyInAnyOrder("Kezbesitesi_igazolas_RR123456785HU.pdf", "naplo_20240315.xml");
		// The download keeps the remote path below /out, so the file lands in
		// downloadDir/87654321/<day>/.
		assertThat(downloadDir.resolve("87654321/2024-03-15/naplo_20240315.xml")).hasContent("<naplo/>");
		// the task reports FINISHED inside its transaction: the rows are there once it has committed
		int registered = 0;
		// Polls up to 50 times 100 ms, about 5 seconds, until both rows are visible.
		for (int i = 0; i < 50 && registered < 2; i++) {
			Thread.sleep(100);
			registered = jdbc.queryForObject("SELECT count(*) FROM eki WHERE remote_file_name LIKE '/out/87654321/%'", Integer.class);
		}
		assertThat(registered).isEqualTo(2);
		// Removes the rows again so later runs and other tests start without them.
		jdbc.update("DELETE FROM eki WHERE remote_file_name LIKE '/out/87654321/%'");
	}

	@Test
	void wrongPasswordAnswersTheTransferError() throws Exception {
		// SFTP and FTP report a failed login with different leading messages, so each checks its
		// own prefix; FTPS only checks the status.
		send("efj/send", ftpRequest("SFTP", sftp.getPort(), "wrong", "upload"))
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors[0]").value(org.hamcrest.Matchers.startsWith("Elektronikus feladójegyzék továbbítása sikertelen.")));
		send("efj/send", ftpRequest("FTP", ftpPort, "wrong", "/upload"))
			.andExpect(jsonPath("$.status").value("ERROR"))
			.andExpect(jsonPath("$.errors[0]").value(org.hamcrest.Matchers.startsWith("Sikertelen bejelentkezés")));
		send("efj/send", ftpRequest("FTPS", ftpPort, "wrong", "/upload")).andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void ftpUploadRefusedByTheServerAnswersTheError() throws Exception {
		// /missing does not exist under the FTP home, so the server refuses the upload and the
		// endpoint answers with an error status.
		send("efj/send", ftpRequest("FTP", ftpPort, "p", "/missing")).andExpect(jsonPath("$.status").value("ERROR"));
		send("efj/send", ftpRequest("FTPS", ftpPort, "p", "/missing")).andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void ftpSendToAClosedPortAnswersTheError() throws Exception {
		// Port 1 is not one of the test servers, so the connection itself fails.
		send("efj/send", ftpRequest("FTP", 1, "p", "/upload")).andExpect(jsonPath("$.status").value("ERROR"));
	}

	@Test
	void unknownModeIsRejected() throws Exception {
		// An unsupported mode is rejected with HTTP 400 before any transfer, rather than with an
		// ERROR status in the JSON.
		send("efj/send", ftpRequest("FAX", ftpPort, "p", "/upload")).andExpect(status().isBadRequest());
	}
}
