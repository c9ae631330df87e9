/*
 * Holds a user's login name, password hash, display name, permission flags, roles and e-mail;
 * Lombok generates accessors, equals, hashCode and toString that include the Model base fields.
 * encodePassword appends SALT to the plain text, hashes it with SHA-256 and Base64-encodes the
 * digest. isPasswordEquals encodes a candidate the same way and compares it to the stored value,
 * so stored passwords must already be in encoded form.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import hu.briletix.winpa.security.auth.Role;

import jakarta.validation.constraints.Size;

import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * User adatszerkezet
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UserModel extends Model {

    /**
     * Appended to every plain password before hashing, so changing it stops all stored hashes from
     * matching.
     */
    public static final String SALT = "GDS-WinPA";

    @Size(max = 20, message = "A felhasználó (belépési) név maximális hossza {max} karakter lehet.")
    String username;

    /**
     * Accepted from JSON input but left out of serialized output.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Size(max = 50, message = "A jelszó maximális hossza {max} karakter lehet.")
    String password;

    @Size(max = 50, message = "A név maximális hossza {max} karakter lehet.")
    String name1;

    Integer lastdepart;

    // Vezérlési jogok
    @Size(max = 1)
    String admin;
    @Size(max = 1)
    String modifydivisions;
    @Size(max = 1)
    String modifydeparts;
    @Size(max = 1)
    String modifybooks;
    @Size(max = 1)
    String modifypartners;
    @Size(max = 1)
    String compensation;
    @Size(max = 1)
    String iktModify;
    @Size(max = 1)
    String iktDelete;
    @Size(max = 1)
    String loggedIn;
    @Size(max = 1)
    String center;
    @Size(max = 1)
    String iktLimited;

    /**
     * A freshly constructed instance has an empty, non-null set.
     */
    Set<Role> roles = new HashSet<>();

    @Size(max = 128, message = "Az e-mail cím maximális hossza {max} karakter lehet.")
    String email;

    /**
     * Igaz, ha a jelszó nincs megadva vagy csak whitespace karaktereket tartalmaz.
     */
    public boolean isPasswordEmpty() {
        return StringUtils.isBlank(password);
    }

    /**
     * Ellenőrzi, hogy a megadott jelszó kódolt alakja megegyezik-e a tárolt jelszóval
     *
     * @param password a kódolatlan jelszó
     */
    public boolean isPasswordEquals(String password) {
        // A null stored password never matches; a null candidate makes encodePassword throw
        // NullPointerException via Lombok's @NonNull check.
        return this.password != null && this.password.equals(encodePassword(password));
    }

    /**
     * Enkódolja a paraméterként kapott jelszót (SHA-256, Base64)
     *
     * @param password a kódolatlan jelszó
     */
    public String encodePassword(@NonNull String password) {
        // SHA-256 gives 32 bytes, which Base64 turns into 44 characters, within the 50-character
        // password limit.
        return Base64.getEncoder().encodeToString(DigestUtils.sha256(password.concat(SALT)));

    }

}
