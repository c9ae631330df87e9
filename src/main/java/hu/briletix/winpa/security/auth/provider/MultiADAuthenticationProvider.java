/*
 * Builds one Spring ActiveDirectoryLdapAuthenticationProvider per configured AD server at startup
 * and authenticates a username and password against them in turn, returning the first success.
 * Each server's settings come from indexed properties such as app.auth.ldap.url.N, falling back to
 * the unindexed ones. Each server also gets its own mapping from AD group names to WinPA role
 * authorities. Setup only happens when app.auth.mode is ad and the AD auth type equals
 * ADService.AD_AUTH_TYPE_ADAUTH; otherwise the provider map stays empty and every login through
 * this class fails with BadCredentialsException.
 */
package hu.briletix.winpa.security.auth.provider;

import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.security.auth.ad.ADGrantedAuthoritiesMapper;
import hu.briletix.winpa.security.auth.ad.ADService;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider;
import org.springframework.security.ldap.userdetails.InetOrgPersonContextMapper;
import org.springframework.stereotype.Service;

@Service
public class MultiADAuthenticationProvider implements AuthenticationProvider {
    private static final Logger log = LoggerFactory.getLogger(MultiADAuthenticationProvider.class);
    @Autowired
    private Environment environment;

    @Value("${app.auth.ad.type:adauth}")
    private String adAuthType;

    @Value("${app.auth.mode:dao}")
    private String authMode;

    @Value("${app.auth.ldap.url:}")
    private String ldapUrl;

    @Value("${app.auth.ldap.domain:#{null}}")
    private String ldapDomain;

    @Value("${app.auth.ldap.rootDn:#{null}}")
    private String rootDn;

    @Value("${app.auth.ldap.filter:#{null}}")
    private String ldapFilter;

    /**
     * Filled once by init and only read afterwards; keys are server indexes starting at 1.
     */
    private final HashMap<Integer, ActiveDirectoryLdapAuthenticationProvider> providers = new HashMap<>();
    /**
     * Fixed WinPA group names mapped to role authorities; the matching AD group names are resolved
     * per server in init.
     */
    private final HashMap<String, SimpleGrantedAuthority> winpaGroupsAndRoles = new HashMap<>();
    private static final String mapperPrefix = "app.auth.group.";
    private static final String ldapPrefix = "app.auth.ldap.";

    @PostConstruct
    private void init() {
        // Outside AD mode with the adauth type nothing is built, leaving both maps empty.
        if (!"ad".equals(authMode) || !ADService.AD_AUTH_TYPE_ADAUTH.equals(adAuthType)) return;
        winpaGroupsAndRoles.putAll(Map.ofEntries(
                Map.entry("winpa_admin", new SimpleGrantedAuthority(Role.ROLE_ADMIN.getAuthority())),
                Map.entry("winpa_user", new SimpleGrantedAuthority(Role.ROLE_USER.getAuthority())),
                Map.entry("iktato", new SimpleGrantedAuthority(Role.ROLE_IKTATO.getAuthority())),
                Map.entry("limited_user", new SimpleGrantedAuthority(Role.ROLE_LIMITED_USER.getAuthority())),
                Map.entry("private_user", new SimpleGrantedAuthority(Role.ROLE_PRIVATE_USER.getAuthority())),
                Map.entry("limited_iktato", new SimpleGrantedAuthority(Role.ROLE_LIMITED_IKTATO.getAuthority())),
                Map.entry("private_iktato", new SimpleGrantedAuthority(Role.ROLE_PRIVATE_IKTATO.getAuthority())),
                Map.entry("winpa_delete", new SimpleGrantedAuthority(Role.ROLE_IKT_DELETE.getAuthority())),
                Map.entry("winpa_modify", new SimpleGrantedAuthority(Role.ROLE_IKT_MODIFY.getAuthority())),
                Map.entry("winpa_main", new SimpleGrantedAuthority(Role.ROLE_CENTER.getAuthority())),
                Map.entry("winpa_limited", new SimpleGrantedAuthority(Role.ROLE_IKT_LIMITED.getAuthority()))
        ));

        // Server 1 is always built, even without app.auth.ldap.url.1, using the unindexed
        // properties; later servers are added while the next index has a url property. Example:
        // url.1 and url.2 set with url.3 absent gives servers 1 and 2, while url.1 and url.3 set
        // without url.2 gives only server 1.
        for (int idxServer = 1; (idxServer == 1 || environment.containsProperty(ldapPrefix.concat("url.").concat(String.valueOf(idxServer)))); idxServer++) {
            // Each indexed setting falls back to its unindexed property, e.g. a missing
            // app.auth.ldap.domain.2 uses app.auth.ldap.domain.
            String ldapUrl = environment.getProperty(ldapPrefix.concat("url.").concat(String.valueOf(idxServer)), this.ldapUrl);
            String ldapDomain = environment.getProperty(ldapPrefix.concat("domain.").concat(String.valueOf(idxServer)), this.ldapDomain);
            String ldapRootDn = environment.getProperty(ldapPrefix.concat("rootDn.").concat(String.valueOf(idxServer)), rootDn);
            String ldapFilter = environment.getProperty(ldapPrefix.concat("filter.").concat(String.valueOf(idxServer)), this.ldapFilter);

            // A blank root DN is passed as null.
            ActiveDirectoryLdapAuthenticationProvider adProvider = new ActiveDirectoryLdapAuthenticationProvider(ldapDomain, ldapUrl, (StringUtils.isBlank(ldapRootDn) ? null : ldapRootDn));
            // AD sub-error codes become specific exceptions, the bind uses the credentials from
            // the login request, and user details are mapped as InetOrgPerson.
            adProvider.setConvertSubErrorCodesToExceptions(true);
            adProvider.setUseAuthenticationRequestCredentials(true);
            adProvider.setUserDetailsContextMapper(new InetOrgPersonContextMapper());
            // A custom search filter replaces the provider's default only when it is non-blank.
            if (!StringUtils.isBlank(ldapFilter))
                adProvider.setSearchFilter(ldapFilter);

            final HashMap<String, SimpleGrantedAuthority> authoritiesMapping = new HashMap<>();
            {
                // Effectively final copy of the loop index, needed inside the lambda.
                final int idxFixed = idxServer;
                // The AD group name for a WinPA group is app.auth.group.<group>.<N>, else
                // app.auth.group.<group>, else the WinPA group name itself. For example,
                // app.auth.group.winpa_admin.2=Admins makes AD group Admins grant the ROLE_ADMIN
                // authority on server 2 only. If two WinPA groups resolve to the same AD name,
                // only one authority is kept for that name.
                winpaGroupsAndRoles.forEach((group, authority) -> authoritiesMapping.put(environment.getProperty(mapperPrefix.concat(group).concat(".").concat(String.valueOf(idxFixed)), environment.getProperty(mapperPrefix.concat(group), group)), authority));
            }
            adProvider.setAuthoritiesMapper(new ADGrantedAuthoritiesMapper(authoritiesMapping));

            providers.put(idxServer, adProvider);
        }
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        Authentication result = null;
        // Insertion-ordered, so failures are logged in the order the servers were tried.
        HashMap<Integer, AuthenticationException> exceptions = new LinkedHashMap<>();

        // Servers are tried in the key-set order of the map. An AuthenticationException records
        // the failure and moves on to the next server, while any other exception escapes. A call
        // that returns, even with null, stops the loop.
        for (Integer index : providers.keySet()) {
            try {
                result = providers.get(index).authenticate(authentication);
            } catch (AuthenticationException e) {
                exceptions.put(index, e);
                continue;
            }
            break;
        }

        // Reached when every server failed, a server returned null, or no server was configured;
        // each failure is logged with its index and principal, and the caller gets one generic
        // message.
        if (result == null) {
            exceptions.forEach((index, e) ->
                    log.error(String.format("AD LDAP SERVER %d (%s): %s", index, authentication.getPrincipal(), e.getMessage()))
            );
            throw new BadCredentialsException("Bejelentkezés sikertelen.");
        }

        return result;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Only the exact UsernamePasswordAuthenticationToken class is accepted, not subclasses.
        return UsernamePasswordAuthenticationToken.class.equals(authentication);
    }
}
