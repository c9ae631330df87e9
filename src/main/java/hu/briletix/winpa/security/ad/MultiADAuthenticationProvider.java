/*
 * Authenticates username/password logins against one or more Active Directory servers and tries
 * them in turn until one accepts. At startup, and only in AD mode, init builds one Spring
 * ActiveDirectoryLdapAuthenticationProvider for each configured server index. Each index reads its
 * own properties and falls back to the unindexed ones, and each provider gets a mapper from AD
 * group names to application authorities. authenticate walks the built providers and returns the
 * first success. If none succeeds, it logs each server's failure and throws one
 * BadCredentialsException. Outside AD mode the provider map stays empty, so every authenticate
 * call fails.
 */
package hu.briletix.winpa.security.ad;

import hu.briletix.winpa.security.Role;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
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
@Slf4j
public class MultiADAuthenticationProvider implements AuthenticationProvider {
    @Autowired
    private Environment environment;

    @Value("${app.auth.ad.type:adauth}")
    private String adAuthType;
    @Value("${app.auth.mode:dao}")
    private String authMode;
    /**
     * Has no default, so this placeholder must resolve for the bean to start, even outside AD
     * mode; it serves as server 1's URL unless app.auth.ldap.url.1 is set.
     */
    @Value("${app.auth.ldap.url}")
    private String ldapUrl;
    /**
     * The #{null} defaults leave these fields null when unset, and each of them is the fallback
     * for every server index.
     */
    @Value("${app.auth.ldap.domain:#{null}}")
    private String ldapDomain;
    @Value("${app.auth.ldap.rootDn:#{null}}")
    private String rootDn;
    @Value("${app.auth.ldap.filter:#{null}}")
    private String ldapFilter;
    /**
     * Built providers keyed by server index, starting at 1; init fills this map once and
     * authenticate only reads it.
     */
    private final HashMap<Integer, ActiveDirectoryLdapAuthenticationProvider> providers = new HashMap<>();
    /**
     * Application group names mapped to their authorities; each server resolves its own AD group
     * name for every entry.
     */
    private final HashMap<String, SimpleGrantedAuthority> winpaGroupsAndRoles = new HashMap<>();

    private static final String mapperPrefix = "app.auth.group.";
    private static final String ldapPrefix = "app.auth.ldap.";

    @PostConstruct
    private void init() {
        // Unless the mode is ad and the type is adauth, nothing is built and both maps stay empty.
        if ( !"ad".equals(authMode) || !"adauth".equals(adAuthType)) return;

        winpaGroupsAndRoles.putAll(Map.ofEntries(
                Map.entry("winpa_admin", new SimpleGrantedAuthority(Role.ROLE_ADMIN.getAuthority() ) ),
                Map.entry("winpa_user", new SimpleGrantedAuthority(Role.ROLE_USER.getAuthority() ) ),
                Map.entry("winpa_controlled", new SimpleGrantedAuthority(Role.ROLE_LIMITED.getAuthority() ) ),
                Map.entry("winpa_private", new SimpleGrantedAuthority(Role.ROLE_PRIVATE.getAuthority() ) ),
                Map.entry("winpa_jegyzek", new SimpleGrantedAuthority(Role.ROLE_JEGYZEK.getAuthority() ) ),
                Map.entry("winpa_delete", new SimpleGrantedAuthority(Role.ROLE_IKT_DELETE.getAuthority() ) ),
                Map.entry("winpa_modify", new SimpleGrantedAuthority(Role.ROLE_IKT_MODIFY.getAuthority() ) ),
                Map.entry("winpa_main", new SimpleGrantedAuthority(Role.ROLE_CENTER.getAuthority() ) ),
                Map.entry("winpa_limited", new SimpleGrantedAuthority(Role.ROLE_IKT_LIMITED.getAuthority() ) )

        ));

        // Index 1 is always built and uses the unindexed properties where indexed ones are absent.
        // Later indexes continue only while app.auth.ldap.url.N exists. With url.1 and url.2 set,
        // the loop builds 1 and 2 and stops at 3, and a missing url.2 ends it even if url.3
        // exists.
        for (int idxServer = 1 ; idxServer == 1 || environment.containsProperty(ldapPrefix
                .concat("url.").concat(String.valueOf(idxServer)) ); idxServer++) {

            String ldapUrl, ldapDomain, ldapRootDn, ldapFilter;

            ldapUrl = environment.getProperty(ldapPrefix.concat("url.").concat(String.valueOf(idxServer)), this.ldapUrl);
            ldapDomain = environment.getProperty(ldapPrefix.concat("domain.").concat(String.valueOf(idxServer) ),
                    this.ldapDomain);
            ldapRootDn = environment.getProperty(ldapPrefix.concat("rootDn.").concat(String.valueOf(idxServer) ),
                    rootDn);
            ldapFilter = environment.getProperty(ldapPrefix.concat("filter.").concat(String.valueOf(idxServer) ),
                    this.ldapFilter);

            // A blank root DN is passed as null, so the Spring provider derives the root DN from
            // the domain.
            ActiveDirectoryLdapAuthenticationProvider adProvider =
                    new ActiveDirectoryLdapAuthenticationProvider(ldapDomain, ldapUrl, StringUtils.isBlank(ldapRootDn)
                            ? null : ldapRootDn);
            // AD sub-error codes become specific exceptions, such as disabled or expired account,
            // instead of a generic bad-credentials error.
            adProvider.setConvertSubErrorCodesToExceptions(true);
            // Binds with the credentials given in the login request.
            adProvider.setUseAuthenticationRequestCredentials(true);
            adProvider.setUserDetailsContextMapper(new InetOrgPersonContextMapper());
            // Without a configured filter, the provider keeps its default user search filter.
            if (!StringUtils.isBlank(ldapFilter)) adProvider.setSearchFilter(ldapFilter);


            HashMap<String, SimpleGrantedAuthority> authoritiesMapping = new HashMap<>();
            // Copied into an effectively final variable because the lambda below cannot capture
            // the changing loop index.
            int idxFixed = idxServer;
            // Each group's AD name comes from app.auth.group.<group>.<index>, else
            // app.auth.group.<group>, else the group name itself. For winpa_admin on server 2 with
            // only app.auth.group.winpa_admin set, that value becomes the key for the admin
            // authority. If two groups resolve to the same AD name, only one of their authorities
            // is kept.
            winpaGroupsAndRoles.forEach((group, authority) ->
                authoritiesMapping.put(environment.getProperty(
                        mapperPrefix.concat( group )
                                .concat(".")
                                .concat(String.valueOf(idxFixed) )
                        , environment.getProperty(mapperPrefix.concat(group), group)
                        )
                        , authority)
            );

            adProvider.setAuthoritiesMapper(new ADGrantedAuthoritiesMapper(authoritiesMapping ));


            providers.put(idxServer, adProvider);
        }
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        Authentication result = null;
        // Insertion order keeps the failures in the order the servers were tried, for the log
        // below.
        HashMap<Integer, AuthenticationException> exceptions = new LinkedHashMap<>();
        // Servers are tried in the map's key-set order; after the first success the remaining
        // servers are not contacted.
        for (Integer index : providers.keySet()) {
            try {
                result = providers.get(index).authenticate(authentication);
            } catch (AuthenticationException e) {
                exceptions.put(index, e );
                continue;
            }
            // Reached only when no exception was thrown; a null result also stops the loop and
            // leads to the failure path.
            break;
        }

        // Individual failures are logged, not chained, so the caller sees only one generic
        // failure.
        if (result == null) {
            exceptions.forEach((index, e) -> log.error("AD LDAP SERVER ".concat(index.toString() ), e) );
            throw new BadCredentialsException("AD bejelentkezési kísérlet sikertelen.");
        }

        return result;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Uses exact class equality, so subclasses of UsernamePasswordAuthenticationToken are not
        // accepted.
        return UsernamePasswordAuthenticationToken.class.equals(authentication);
    }
}
