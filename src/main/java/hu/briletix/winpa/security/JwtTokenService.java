/*
 * Issues and inspects HMAC-SHA256 signed JWTs. init runs after property injection and builds the
 * Algorithm and a verifier bound to the configured issuer, and createToken and validateToken
 * depend on both. Tokens carry the username as subject, the user id, authority names and a remote
 * address, and they expire after a set number of seconds. validateToken checks the signature,
 * issuer and expiry, while the other readers only decode the token.
 */
package hu.briletix.winpa.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.core.JsonProcessingException;

import hu.briletix.winpa.security.auth.Role;

import jakarta.annotation.PostConstruct;

import java.time.Instant;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;

@Service
public class JwtTokenService {

    /**
     * These claim names are shared between createToken and the readers below. Renaming one means
     * tokens already issued are read differently.
     */
    public static final String CLAIM_AUTHORITIES = "authorities";
    public static final String CLAIM_REMOTE_ADDRESS = "rad";

    @Value("${security.jwt.token.issuer:winpa-server}")
    private String issuer;

    @Value("${security.jwt.token.secret-key}")
    private String secretKey;

    /**
     * The default lifetime used by the four-argument createToken; it is 60 seconds when the
     * property is absent.
     */
    @Value("${security.jwt.token.expire-seconds:60}")
    Long jwtTokenExpireSeconds;

    private Algorithm algorithm;
    private JWTVerifier verifier;

    @PostConstruct
    protected void init() {
        // The HMAC key is the Base64 text of the configured string's bytes, taken in the platform
        // default charset. Changing this step makes every issued token fail verification.
        this.secretKey = Base64.getEncoder().encodeToString(this.secretKey.getBytes());
        this.algorithm = Algorithm.HMAC256(this.secretKey);
        this.verifier = JWT.require(algorithm)
                .withIssuer(this.issuer)
                .build();
    }

    public String createToken(final Integer idUser,
                              final String username,
                              final Collection<? extends GrantedAuthority> authorities,
                              final String remoteAddress
    ) throws IllegalArgumentException, JWTCreationException, JsonProcessingException {
        return createToken(idUser, username, authorities, remoteAddress, jwtTokenExpireSeconds);
    }

    public String createToken(final Integer idUser,
                              final String username,
                              final Collection<? extends GrantedAuthority> authorities,
                              final String remoteAddress,
                              long expireSeconds) throws IllegalArgumentException, JWTCreationException, JsonProcessingException {
        // Authorities are stored as a list of their names. Expiry is now plus expireSeconds, so
        // the default of 60 gives a token that is valid for one minute.
        return JWT.create()
                .withIssuer(this.issuer)
                .withSubject(username)
                .withClaim("id_user", idUser)
                .withClaim(CLAIM_AUTHORITIES, authorities.stream().map(a -> a.getAuthority()).collect(Collectors.toList()))
                .withClaim(CLAIM_REMOTE_ADDRESS, remoteAddress)
                .withExpiresAt(Date.from(Instant.now().plusSeconds(expireSeconds)))
                .sign(this.algorithm);
    }

    public static String getUsername(String token) { // Without Signature algorithm validation
        DecodedJWT jwt = JWT.decode(token);
        return jwt.getSubject();
    }

    public List<Role> getAuthorities(String token) { // Without Signature algorithm validation
        DecodedJWT jwt = JWT.decode(token);
        List<String> roleList = jwt.getClaim(CLAIM_AUTHORITIES).asList(String.class);
        // Each name must match a Role constant exactly, because Role.valueOf throws
        // IllegalArgumentException otherwise.
        return roleList.stream().map(Role::valueOf).collect(Collectors.toList());
    }

    /**
     * Strips the 7-character "Bearer " prefix. Basic credentials give null, and any other value,
     * including a bare token, comes back unchanged.
     */
    public static String resolveToken(String token) {
        if (token != null) {
            if (token.startsWith("Bearer ")) {
                token = token.substring(7);
            } else if (token.startsWith("Basic ")) {
                token = null;
            }
        }
        return token;
    }

    public void validateToken(String token) {
        // Returns normally when the token is accepted. On a bad signature, wrong issuer or past
        // expiry it throws a JWTVerificationException subtype.
        this.verifier.verify(token);
    }

    public Claim getClaim(String token, String claim) {
        DecodedJWT jwt = JWT.decode(token);
        return jwt.getClaim(claim);
    }

    public boolean hasExpired(String token) {
        DecodedJWT jwt = JWT.decode(token);
        // True once the exp time is before the current time. The signature is not checked here.
        return jwt.getExpiresAt().before(new Date());
    }
}
