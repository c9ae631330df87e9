/*
 * The constructor builds a lowercase-keyed lookup once; mapAuthorities lowercases each group name
 * and collects the roles it finds in a set, so two groups sharing one role give that role once.
 */
package hu.briletix.winpa.security.auth.ad;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;

/**
 * Maps AD group names (the authorities the AD provider reads from memberOf) to roles; groups
 * without a mapping are dropped. Group names are compared case-insensitively, as AD does.
 */
public class ADGrantedAuthoritiesMapper implements GrantedAuthoritiesMapper {

    /**
     * Keys are lowercased with the root locale; two groups that differ only in case collapse into
     * one key, one role overwriting the other.
     */
    private final HashMap<String, SimpleGrantedAuthority> mappings = new HashMap<>();

    /**
     * A null map leaves this empty, so every group is then dropped.
     */
    public ADGrantedAuthoritiesMapper(HashMap<String, SimpleGrantedAuthority> groupNameToRole) {
        if (groupNameToRole != null) {
            groupNameToRole.forEach((group, role) -> {
                if (group != null) {
                    this.mappings.put(group.toLowerCase(Locale.ROOT), role);
                }
            });
        }
    }

    @Override
    public Collection<? extends GrantedAuthority> mapAuthorities(Collection<? extends GrantedAuthority> authorities) {
        // Returns an empty set for null input, never null.
        HashSet<GrantedAuthority> mappedAuthorities = new HashSet<>();
        if (authorities == null) {
            return mappedAuthorities;
        }
        authorities.forEach(authority -> {
            String group = authority.getAuthority();
            // E.g. "Group-A" is looked up as "group-a"; a null name, an unmapped group or a null
            // mapped role adds nothing.
            SimpleGrantedAuthority role = group == null ? null : mappings.get(group.toLowerCase(Locale.ROOT));
            if (role != null) {
                mappedAuthorities.add(role);
            }
        });
        return mappedAuthorities;
    }
}
