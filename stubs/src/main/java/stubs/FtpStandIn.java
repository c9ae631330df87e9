// Stand-in for this machine, not part of the program: FTP/FTPS server (see README, Stand-ins).
package stubs;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in FTP server on localhost:2121 (-Dstubs.ftp.port=... for another port), user "mailroom" /
 * "mailroom", rooted at stubs/data/ftp (with an "upload" folder). Plain FTP, and explicit FTPS on
 * the same port (AUTH TLS, PROT P): the TLS key and self-signed certificate are generated with the
 * JDK's keytool at the first start into stubs/data/ftps-keystore.p12 (not committed).
 */
public class FtpStandIn {

	static FtpServer start() throws Exception {
		File root = new File("stubs/data/ftp").getAbsoluteFile();
		new File(root, "upload").mkdirs();

		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore());
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("standin");
		SslConfiguration sslConfiguration = ssl.createSslConfiguration();

		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setSslConfiguration(sslConfiguration);

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		int port = Integer.getInteger("stubs.ftp.port", 2121);
		listener.setPort(port);
		listener.setSslConfiguration(sslConfiguration);
		listener.setImplicitSsl(false);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("mailroom");
		user.setPassword("mailroom");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		System.out.println("FTP stand-in (and explicit FTPS) on localhost:" + port);
		return server;
	}

	private static File keystore() throws Exception {
		File keystore = new File("stubs/data/ftps-keystore.p12").getAbsoluteFile();
		if (!keystore.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftps", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-storetype", "PKCS12",
					"-keystore", keystore.getPath(), "-storepass", "standin", "-keypass", "standin")
				.inheritIO().start();
			if (process.waitFor() != 0) {
				throw new IllegalStateException("keytool failed to create " + keystore);
			}
		}
		return keystore;
	}
}
