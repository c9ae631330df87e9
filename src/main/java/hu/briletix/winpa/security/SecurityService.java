package hu.briletix.winpa.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.CustomWebAuthenticationDetails;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.service.dao.DaoUserService;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Current user, technical user, the registry of logged-in JWTs, token renewal and the reversible
 * encryption of configured passwords.
 * <p>
 * Must not depend on beans that inject it (UserService, ADService, the providers, JwtTokenFilter,
 * EMailTransmitterService, the AuthenticationManager); DaoUserService is fetched lazily.
 */
@Service("securityService")
public class SecurityService {
    private static final Logger log = LoggerFactory.getLogger(SecurityService.class);

    /**
     * Name of the technical user that background jobs (updates, imports, AD user sync) run as.
     */
    public static final String TECHNICAL_USER_NAME = "tua-1";

    /**
     * Key of the logged-in token registry in the data store: SHA-256 hex of the JWT mapped to its
     * expiry (epoch milliseconds). Only hashes are kept, because the store is also written as JSON.
     */
    static final String LOGGED_IN_TOKENS = "loggedInTokens";

    /**
     * Layout of an encrypted value: 12 IV bytes, then the cipher text with the 16-byte (128-bit)
     * tag at its end. A 5-byte password gives 12 + 5 + 16 = 33 bytes, which is 44 Base64
     * characters.
     */
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;
    /**
     * Shared by all calls. Every encryption draws a fresh IV from it, because GCM must never reuse
     * an IV under the same key.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Roles that let a user log in (API roles come from the licence and are valid on their own).
     */
    private static final Set<String> LOGIN_ROLES = Set.of(
            Role.ROLE_ADMIN.getAuthority(),
            Role.ROLE_USER.getAuthority(),
            Role.ROLE_IKTATO.getAuthority(),
            Role.ROLE_LIMITED_USER.getAuthority(),
            Role.ROLE_LIMITED_IKTATO.getAuthority(),
            Role.ROLE_PRIVATE_USER.getAuthority(),
            Role.ROLE_PRIVATE_IKTATO.getAuthority(),
            Role.ROLE_API_ADMIN.getAuthority(),
            Role.ROLE_API_USER.getAuthority());
    /**
     * A user may hold roles from this set or from PRIVATE_ROLES, never from both;
     * checkGrantedAuthorities rejects the mix.
     */
    private static final Set<String> LIMITED_ROLES = Set.of(
            Role.ROLE_LIMITED_USER.getAuthority(),
            Role.ROLE_LIMITED_IKTATO.getAuthority());
    private static final Set<String> PRIVATE_ROLES = Set.of(
            Role.ROLE_PRIVATE_USER.getAuthority(),
            Role.ROLE_PRIVATE_IKTATO.getAuthority());

    @Autowired
    JwtTokenService jwtTokenService;

    @Autowired
    DataStoreService dataStoreService;

    /**
     * Fetched on use: the mapper chain behind it is not needed while configuration beans (e.g.
     * LdapConfig) that only decrypt a password are built.
     */
    @Autowired
    ObjectProvider<DaoUserService> daoUserServiceProvider;

    /**
     * Secret the configured passwords are encrypted with (see PublicSystemController encode).
     */
    @Value("${app.security.password.key:YOUR_PASSWORD_KEY}")
    private String passwordKey;

    /**
     * Remote address to host name; a reverse lookup is done once per address.
     */
    private final ConcurrentHashMap<String, String> hostNames = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------ current user

    private static Authentication getCurrentAuthentication() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // An anonymous token counts as no user, so callers get null rather than the anonymous
        // principal.
        if (auth == null || auth instanceof AnonymousAuthenticationToken) {
            return null;
        }
        return auth;
    }

    private static CustomWebAuthenticationDetails getCurrentDetails() {
        Authentication auth = getCurrentAuthentication();
        if (auth != null && auth.getDetails() instanceof CustomWebAuthenticationDetails details) {
            return details;
        }
        return null;
    }

    private static UserModel getCurrentUserModel() {
        CustomWebAuthenticationDetails details = getCurrentDetails();
        return details == null ? null : details.getUserModel();
    }

    /**
     * Id of the logged-in user (from the details' UserModel), null when there is none.
     */
    public Integer getCurrentUserId() {
        UserModel userModel = getCurrentUserModel();
        return userModel == null ? null : userModel.getId();
    }

    /**
     * Name of the logged-in user (from the details' UserModel, else the authentication's name),
     * null when nobody is logged in.
     */
    public String getCurrentUserName() {
        UserModel userModel = getCurrentUserModel();
        // Falls back to the authentication name when the details carry no UserModel, or when it
        // has no user name.
        if (userModel != null && userModel.getUsername() != null) {
            return userModel.getUsername();
        }
        Authentication auth = getCurrentAuthentication();
        return auth == null ? null : auth.getName();
    }

    // ------------------------------------------------------------------ technical user

    /**
     * Puts the technical user into the current SecurityContext with ROLE_ADMIN, creating the user
     * in the database when it does not exist yet.
     */
    public void authenticateTechnicalUser() {
        // Resolved here rather than at injection, so the DAO chain is only built when the
        // technical user is needed.
        DaoUserService daoUserService = daoUserServiceProvider.getObject();
        UserModel technicalUser = daoUserService.findByName(TECHNICAL_USER_NAME);
        if (technicalUser == null) {
            log.info("Technikai felhasználó létrehozása: {}", TECHNICAL_USER_NAME);
            technicalUser = daoUserService.createTechnicalUser(TECHNICAL_USER_NAME);
        }
        // The password is not kept on the model placed in the SecurityContext.
        technicalUser.setPassword(null);

        CustomWebAuthenticationDetails details = new CustomWebAuthenticationDetails();
        details.setUserModel(technicalUser);
        details.setPrivilegesForDepartments(new HashMap<>());

        // The three-argument constructor marks the token authenticated; the credentials stay null.
        UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(
                TECHNICAL_USER_NAME, null, List.of(Role.ROLE_ADMIN));
        auth.setDetails(details);
        SecurityContextHolder.getContext().setAuthentication(auth);
        log.debug("Technikai felhasználó ({}) bejelentkeztetve", TECHNICAL_USER_NAME);
    }

    // ------------------------------------------------------------------ authorities

    /**
     * True when the authorities allow a login: at least one login role, and not both a limited and
     * a private restriction at once.
     */
    public static boolean checkGrantedAuthorities(Collection<? extends GrantedAuthority> authorities) {
        if (authorities == null || authorities.isEmpty()) {
            log.warn("Jogosultság ellenőrzés: nincs jogosultság");
            return false;
        }
        // Compared by authority string, so Role values and other GrantedAuthority types match
        // alike.
        Set<String> names = authorities.stream()
                .map(GrantedAuthority::getAuthority)
                .collect(Collectors.toSet());
        if (names.stream().noneMatch(LOGIN_ROLES::contains)) {
            log.warn("Jogosultság ellenőrzés: nincs belépésre jogosító szerepkör ({})", names);
            return false;
        }
        // For example, ROLE_LIMITED_USER with ROLE_PRIVATE_IKTATO fails, while ROLE_LIMITED_USER
        // with ROLE_ADMIN passes.
        if (names.stream().anyMatch(LIMITED_ROLES::contains) && names.stream().anyMatch(PRIVATE_ROLES::contains)) {
            log.warn("Jogosultság ellenőrzés: korlátozott és privát szerepkör együtt ({})", names);
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ logged-in tokens

    private static String tokenKey(String jwt) {
        // 64 hex characters; the JWT itself is never stored.
        return DigestUtils.sha256Hex(jwt);
    }

    private static long tokenExpiry(String jwt) {
        DecodedJWT decoded = JWT.decode(jwt);
        Date expiresAt = decoded.getExpiresAt();
        // A token without an exp claim gets Long.MAX_VALUE and is never pruned as expired.
        return expiresAt == null ? Long.MAX_VALUE : expiresAt.getTime();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Long> getTokenRegistry(HashMap<String, Object> data) {
        Object registry = data.get(LOGGED_IN_TOKENS);
        // A missing entry, or a value of another type, is replaced by a new empty map in the store
        // data.
        if (!(registry instanceof HashMap)) {
            registry = new HashMap<String, Long>();
            data.put(LOGGED_IN_TOKENS, registry);
        }
        HashMap<String, Long> tokens = (HashMap<String, Long>) registry;
        long now = System.currentTimeMillis();
        // Pruning runs on every access. An entry is dropped only once its expiry is strictly
        // before now.
        tokens.entrySet().removeIf(e -> e.getValue() == null || e.getValue() < now);
        return tokens;
    }

    private void registerToken(String jwt) throws IOException, ClassNotFoundException {
        final String key = tokenKey(jwt);
        final long expiry = tokenExpiry(jwt);
        // The key and expiry are computed outside the store operation, so a malformed JWT fails
        // before the store is touched.
        dataStoreService.operate(data -> getTokenRegistry(data).put(key, expiry));
    }

    private void unregisterToken(String jwt) throws IOException, ClassNotFoundException {
        final String key = tokenKey(jwt);
        dataStoreService.operate(data -> getTokenRegistry(data).remove(key));
    }

    /**
     * Records a successful (fully authenticated) login: the JWT issued for it is registered as
     * logged in.
     */
    public void loginAttempted(Authentication authentication) throws IOException, ClassNotFoundException {
        String jwt = null;
        if (authentication != null && authentication.getDetails() instanceof CustomWebAuthenticationDetails details) {
            jwt = details.getTokens().getJwtToken();
        }
        if (jwt == null) {
            log.warn("Bejelentkezés ({}): nincs JWT a regisztráláshoz", authentication == null ? null : authentication.getName());
            return;
        }
        registerToken(jwt);
        log.info("Sikeres bejelentkezés: {}", authentication.getName());
    }

    /**
     * Rejects a JWT that is not registered as logged in (logged out, replaced by renewal, or never
     * issued by a login).
     */
    public void checkTokenLoggedIn(String jwt) throws IOException, ClassNotFoundException {
        if (jwt == null) {
            throw new CredentialsExpiredException("Hiányzó token.");
        }
        final String key = tokenKey(jwt);
        // Expired entries are pruned before the lookup, so an expired token counts as not logged
        // in.
        Boolean loggedIn = (Boolean) dataStoreService.operate(data -> getTokenRegistry(data).containsKey(key));
        if (!Boolean.TRUE.equals(loggedIn)) {
            throw new CredentialsExpiredException("A token nem tartozik bejelentkezett munkamenethez.");
        }
    }

    /**
     * Logs out the current token and clears the SecurityContext.
     */
    public void logout() throws IOException, ClassNotFoundException {
        CustomWebAuthenticationDetails details = getCurrentDetails();
        // Read before the context is cleared, because after that the name would be null.
        String userName = getCurrentUserName();
        if (details != null && details.getTokens().getJwtToken() != null) {
            unregisterToken(details.getTokens().getJwtToken());
        }
        SecurityContextHolder.clearContext();
        log.info("Kijelentkezés: {}", userName);
    }

    /**
     * Issues a new JWT for the current user with the authorities of the current JWT (not the
     * request's winpa-token additions) and registers it.
     */
    private String issueTokenForCurrentUser() throws IOException, ClassNotFoundException {
        Authentication auth = getCurrentAuthentication();
        CustomWebAuthenticationDetails details = getCurrentDetails();
        if (auth == null || !auth.isAuthenticated() || details == null || details.getUserModel() == null
                || details.getTokens().getJwtToken() == null) {
            throw new AuthenticationCredentialsNotFoundException("Nincs bejelentkezett felhasználó.");
        }
        String currentJwt = details.getTokens().getJwtToken();
        // Authorities come from the current JWT. A token without any, i.e. one not from a finished
        // login, cannot be renewed or multiplied.
        List<Role> authorities = jwtTokenService.getAuthorities(currentJwt);
        if (authorities.isEmpty()) {
            throw new AuthenticationCredentialsNotFoundException("A token nem teljes bejelentkezéshez tartozik.");
        }
        String newJwt = jwtTokenService.createToken(
                details.getUserModel().getId(),
                auth.getName(),
                authorities,
                getRemoteHostname(details.getRequest()));
        // Registered before returning, so the new token passes checkTokenLoggedIn at once.
        registerToken(newJwt);
        return newJwt;
    }

    /**
     * Replaces the current JWT with a new one: the new token is registered, the old one logged
     * out.
     */
    public String renewToken() throws IOException, ClassNotFoundException {
        // Taken before issuing. issueTokenForCurrentUser throws when there are no details, so
        // details is non-null below.
        CustomWebAuthenticationDetails details = getCurrentDetails();
        String newJwt = issueTokenForCurrentUser();
        // The old token is unregistered only after the new one is registered, so the user is never
        // left without a valid token.
        String oldJwt = details.getTokens().getJwtToken();
        // Within the same second the new token can be the same string as the old one.
        if (!oldJwt.equals(newJwt)) {
            unregisterToken(oldJwt);
        }
        // Stored back into the details so that later calls in this request, such as logout, act on
        // the new token.
        details.getTokens().setJwtToken(newJwt);
        log.debug("Token megújítva: {}", getCurrentUserName());
        return newJwt;
    }

    /**
     * Issues an additional JWT for the current user; the current token stays valid.
     */
    public String createToken() throws IOException, ClassNotFoundException {
        String newJwt = issueTokenForCurrentUser();
        log.debug("Új token létrehozva: {}", getCurrentUserName());
        return newJwt;
    }

    // ------------------------------------------------------------------ remote host

    /**
     * Host name of the client (reverse lookup of the address, cached); null for a null request.
     */
    public String getRemoteHostname(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String remoteAddr = request.getRemoteAddr();
        if (remoteAddr == null) {
            return request.getRemoteHost();
        }
        String remoteHost = request.getRemoteHost();
        // A host name already resolved by the container is used as is; a host equal to the address
        // means no lookup was done.
        if (remoteHost != null && !remoteHost.equals(remoteAddr)) {
            return remoteHost;
        }
        // Cached per address. A failed lookup caches the address itself, so it is not retried.
        return hostNames.computeIfAbsent(remoteAddr, addr -> {
            try {
                return InetAddress.getByName(addr).getHostName();
            } catch (Exception e) {
                log.debug("Host név nem határozható meg: {}", addr);
                return addr;
            }
        });
    }

    // ------------------------------------------------------------------ password encryption

    private SecretKeySpec passwordSecretKey() {
        // SHA-256 always yields 32 bytes, so a secret of any length becomes an AES-256 key.
        return new SecretKeySpec(DigestUtils.sha256(passwordKey == null ? "" : passwordKey), "AES");
    }

    /**
     * Encrypts a password for the configuration (AES-GCM, random IV, Base64 of IV + cipher text).
     * An empty value stays empty.
     */
    public String encryptPassword(String password) {
        // Empty maps to empty, which decryptPassword turns back into an empty string.
        if (StringUtils.isEmpty(password)) {
            return "";
        }
        try {
            byte[] iv = new byte[GCM_IV_LENGTH];
            SECURE_RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, passwordSecretKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // IV first, then cipher text and tag; decryptPassword reads the IV from the first 12
            // bytes.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("A jelszó titkosítása sikertelen.", e);
        }
    }

    /**
     * Decrypts a value made by encryptPassword. Null or empty gives "". A value that is not in the
     * encrypted form is used as it is (with a warning), as a plain configured password.
     */
    public String decryptPassword(String encryptedPassword) {
        if (StringUtils.isEmpty(encryptedPassword)) {
            return "";
        }
        try {
            // Input that is not Base64 throws IllegalArgumentException, which is caught below and
            // treated as a plain password.
            byte[] data = Base64.getDecoder().decode(encryptedPassword.trim());
            // A value no longer than the IV cannot hold any encrypted data.
            if (data.length <= GCM_IV_LENGTH) {
                throw new IllegalArgumentException("too short");
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, passwordSecretKey(), new GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV_LENGTH));
            // doFinal checks the tag. A wrong key or an altered value throws AEADBadTagException,
            // which is also handled as plain text.
            byte[] plain = cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            log.warn("A beállított jelszó nem titkosított formájú, változatlanul használva.");
            // Returns the original string, untrimmed.
            return encryptedPassword;
        }
    }
}
