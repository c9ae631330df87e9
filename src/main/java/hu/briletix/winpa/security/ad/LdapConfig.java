/*
 * Builds the LDAP connection used by the directory lookups: a context source that binds as a
 * configured technical user under the base DN, and a template over that source.
 */
package hu.briletix.winpa.security.ad;

import hu.briletix.winpa.security.SecurityService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

@Configuration
public class LdapConfig {

    @Value("${app.auth.ldap.url}")
    private String ldapUrl;

    @Value("${app.auth.ldap.technicalUserDn}")
    private String technicalUserDn;

    @Value("${app.auth.ldap.encryptedPassword}")
    private String ldapEncryptedPassword;

    @Value("${app.auth.ldap.baseDC}")
    private String ldapBaseDC;

    @Autowired
    SecurityService securityService;

    @Bean
    ContextSource contextSource() {
        LdapContextSource ldapContextSource = new LdapContextSource();
        ldapContextSource.setUrl(ldapUrl);
        // With a base set, the DNs used in queries are read relative to this base.
        ldapContextSource.setBase(ldapBaseDC);
        ldapContextSource.setUserDn(technicalUserDn);
        // The property holds the encrypted form; decryptPassword turns it into the bind password
        // when the bean is created, so SecurityService must be ready by then.
        String password=securityService.decryptPassword(ldapEncryptedPassword);
        ldapContextSource.setPassword(password);
        return ldapContextSource;
    }

    /**
     * Spring injects the contextSource bean above as the parameter; ADService autowires both
     * beans.
     */
    @Bean
    LdapTemplate ldapTemplate(ContextSource contextSource) {
        return new LdapTemplate(contextSource);
    }
}
