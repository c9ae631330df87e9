// Stand-in for this machine, not part of the program: launcher of the stand-ins (see README, Stand-ins).
package stubs;

/**
 * Stand-in launcher: starts on localhost the hosts the program talks to and runs until stopped.
 * LDAP/AD directory (stubs/directory.ldif), SMTP, SFTP and FTP. Not part of the program.
 */
public class StandIns {

	public static void main(String[] args) throws Exception {
		LdapStandIn.start();
		SmtpStandIn.start();
		SftpStandIn.start();
		FtpStandIn.start();
		System.out.println("Stand-ins running; Ctrl+C stops them.");
		Thread.currentThread().join();
	}
}
