/*
 * Lists the role names the application grants, each usable directly as a Spring Security
 * authority.
 */
package hu.briletix.winpa.security.auth;

import org.springframework.security.core.GrantedAuthority;

public enum Role implements GrantedAuthority {
    ROLE_ADMIN,
    ROLE_USER,
    ROLE_IKTATO,
    ROLE_LIMITED_USER,
    ROLE_PRIVATE_USER,
    ROLE_LIMITED_IKTATO,
    ROLE_PRIVATE_IKTATO,
    ROLE_API_ADMIN,
    ROLE_API_USER,
    ROLE_IKT_DELETE,
    ROLE_IKT_MODIFY,
    ROLE_CENTER,
    ROLE_IKT_LIMITED;

    @Override
    public String getAuthority() {
        return name();
    }
}
