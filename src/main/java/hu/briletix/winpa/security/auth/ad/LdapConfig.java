/*
 * Builds the Spring LDAP beans from application properties: contextSource binds as a technical
 * user to the configured URL and base, and ldapTemplate wraps that source for queries. Each
 * property falls back to an empty string when unset.
 */
package hu.briletix.winpa.security.auth.ad;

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

  @Value("${app.auth.ldap.url:}")
  private String ldapUrl;

  @Value("${app.auth.ldap.technicalUserDn:}")
  private String technicalUserDn;

  @Value("${app.auth.ldap.encryptedPassword:}")
  private String ldapEncryptedPassword;

  @Value("${app.auth.ldap.baseDC:}")
  private String ldapBaseDC;

  @Autowired SecurityService securityService;

  @Bean
  ContextSource contextSource() {

    LdapContextSource ldapContextSource = new LdapContextSource();
    ldapContextSource.setUrl(ldapUrl);
    // Names used through the template are resolved relative to this base.
    ldapContextSource.setBase(ldapBaseDC);
    ldapContextSource.setUserDn(technicalUserDn);
    // The configured password is stored encrypted and is decrypted through SecurityService once,
    // when this bean is built.
    String password = securityService.decryptPassword(ldapEncryptedPassword);
    ldapContextSource.setPassword(password);
    return ldapContextSource;
  }

  @Bean
  LdapTemplate ldapTemplate(ContextSource contextSource) {
    return new LdapTemplate(contextSource);
  }
}
