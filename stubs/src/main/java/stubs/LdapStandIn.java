package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Stand-in LDAP/AD directory: an in-memory server on localhost:10389 loaded from stubs/directory.ldif.
 */
public class LdapStandIn {

	static InMemoryDirectoryServer start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=mailroom,dc=local");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 10389));
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, "stubs/directory.ldif");
		server.startListening();
		System.out.println("LDAP stand-in on ldap://localhost:10389");
		return server;
	}
}
