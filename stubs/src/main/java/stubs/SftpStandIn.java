// Stand-in for this machine, not part of the program: SFTP server (see README, Stand-ins).
package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stand-in SFTP server on localhost:2222 (-Dstubs.sftp.port=... for another port), user "mailroom" /
 * "mailroom", rooted at stubs/data/sftp:
 * "upload" receives the sent EFJ files, "out" holds the EKI files the post office offers for
 * download (EKI download: ftpRemoteDir "/out"). The host key is generated at the first start
 * (stubs/data/hostkey.ser, not committed).
 */
public class SftpStandIn {

	static SshServer start() throws Exception {
		Path root = Paths.get("stubs/data/sftp").toAbsolutePath();
		Files.createDirectories(root.resolve("upload"));
		Files.createDirectories(root.resolve("out"));
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(Integer.getInteger("stubs.sftp.port", 2222));
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get("stubs/data/hostkey.ser")));
		server.setPasswordAuthenticator((user, password, session) -> "mailroom".equals(user) && "mailroom".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
		System.out.println("SFTP stand-in on localhost:" + server.getPort());
		return server;
	}
}
