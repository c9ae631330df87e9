/*
 * Models a token that carries a comma-separated role list, an expiry timestamp and a SHA-256
 * signature. It checks expiry and the signature, and converts the roles into Role authorities.
 */
package hu.briletix.winpa.security.auth;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;

@Data
public class WinPaToken {

    private static final Logger log = LoggerFactory.getLogger(WinPaToken.class);
    private static final String SALT = "YOUR_SALT_HERE";

    private String roles;
    private String exp;
    private String sha256Signature;

    /**
     * Drops a trailing Z and parses exp as an ISO local date-time compared with the local clock,
     * so the Z is not treated as UTC; a null or unparsable exp throws.
     */
    public boolean isExpired(){
        LocalDateTime ldt = LocalDateTime.parse(exp.endsWith("Z")?exp.replace("Z", ""):exp);
        LocalDateTime now = LocalDateTime.now();
        log.debug("A winpa-token lejárata: {}", ldt.toString());
        return ldt.isBefore(now);
    }

    /**
     * Hashes roles, exp and the salt concatenated in that order, encoded in the platform default
     * charset, then compares the lowercase hex digest case-sensitively with the stored value, so
     * an uppercase hex signature fails.
     */
    public boolean isSignatureValid() throws JsonProcessingException, NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String msg = roles+exp+SALT;
        byte[] signature = digest.digest(msg.getBytes());
        String sha256 = Hex.encodeHexString(signature, true);
        return sha256.equals(this.sha256Signature);
    }

    /**
     * For roles "ROLE_USER, ROLE_ADMIN" this yields ROLE_USER and ROLE_ADMIN; an unknown or empty
     * name makes valueOf throw IllegalArgumentException.
     */
    public List<? extends GrantedAuthority> getAuthorities(){
        return Stream.of(this.roles.split(","))
                .map(s -> Role.valueOf(s.trim()))
                .collect(Collectors.toList());
    }
}
