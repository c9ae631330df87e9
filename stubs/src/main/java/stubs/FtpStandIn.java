package stubs;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in FTP server on localhost:2121, user "mailroom" / "mailroom", rooted at stubs/data/ftp.
 */
public class FtpStandIn {

	static FtpServer start() throws Exception {
		File root = new File("stubs/data/ftp").getAbsoluteFile();
		root.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(2121);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("mailroom");
		user.setPassword("mailroom");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		System.out.println("FTP stand-in on localhost:2121");
		return server;
	}
}
