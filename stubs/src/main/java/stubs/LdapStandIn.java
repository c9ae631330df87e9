// Stand-in for this machine, not part of the program: LDAP/AD directory (see README, Stand-ins).
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * Stand-in LDAP/AD directory: an in-memory server on localhost:10389 (-Dstubs.ldap.port) loaded from
 * stubs/directory.ldif. Like AD, it takes a bind as user@domain (userPrincipalName) besides the DN;
 * the users carry AD's sAMAccountName, userPrincipalName and memberOf.
 */
public class LdapStandIn {

	static final String BASE = "dc=mailroom,dc=local";

	static InMemoryDirectoryServer start() throws Exception {
		int port = Integer.getInteger("stubs.ldap.port", 10389);
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
		// Schema checking is off, unlike AD, which rejects attributes and classes its schema
		// lacks.
		config.setSchema(null);
		InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				if (!bind.getBindDN().contains("@")) {
					return;
				}
				try {
					SearchResultEntry entry = server[0].searchForEntry(BASE, com.unboundid.ldap.sdk.SearchScope.SUB,
							Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
					if (entry != null) {
						request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
					}
				} catch (Exception e) {
					System.out.println("LDAP stand-in: " + e.getMessage());
				}
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		server[0].importFromLDIF(true, "stubs/directory.ldif");
		server[0].startListening();
		System.out.println("LDAP stand-in on ldap://localhost:" + port);
		return server[0];
	}
}
