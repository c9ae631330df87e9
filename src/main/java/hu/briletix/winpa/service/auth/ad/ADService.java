/*
 * Resolves the logged-in user's group memberships in one of three modes chosen by adAuthType. In
 * adauth mode it binds against AD with the user's own credentials and maps the groups to roles
 * through ADGrantedAuthoritiesMapper. In ldap mode it searches the directory for the user's
 * memberOf and mail attributes, and in cmd mode it runs whoami /groups on the host. Each mode
 * yields a WinPAGroupsMemberships of flags, which getWinPAGroups requires to include the admin or
 * user group before it inserts or updates the local user record and copies the flags onto it as
 * rights and roles. init must run after the group-name and LDAP properties are injected, since
 * both the provider and the mapper read them.
 */
package hu.briletix.winpa.service.auth.ad;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.Role;
import hu.briletix.winpa.service.dao.DaoUserService;

import jakarta.annotation.PostConstruct;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.query.ContainerCriteria;
import org.springframework.ldap.query.LdapQueryBuilder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider;
import org.springframework.security.ldap.userdetails.InetOrgPerson;
import org.springframework.security.ldap.userdetails.InetOrgPersonContextMapper;
import org.springframework.stereotype.Service;

/*
CMD, AD csoportokat visszaadó parancs:
whoami /groups
CMD Rules:
- Windows cmd.exe parancs
- Üres eredmény: nincs egyetlen AD tagsága sem.

LDAP:
- Hiba, ha a felhasználó nem létezik.
- Üres eredmény: nincs egyetlen AD tagsága sem.
 */

@Service
public class ADService {

    private static final Logger log = LoggerFactory.getLogger(ADService.class);

    /**
     * Allowed values of adAuthType; authenticate and getWinPAGroups compare against them exactly
     * and case-sensitively, so a setting like "LDAP" falls to the default branch of the switch and
     * throws.
     */
    private static final String AD_AUTH_MODE_ADAUTH = "adauth";
    private static final String AD_AUTH_MODE_LDAP = "ldap";
    private static final String AD_AUTH_MODE_CMD = "cmd";

    /**
     * Used only by the deprecated two-argument authenticate to open a context as a given DN.
     */
    @Autowired
    private ContextSource contextSource;

    /**
     * Runs the ldap-mode directory searches for memberOf and mail.
     */
    @Autowired
    private LdapTemplate ldapTemplate;

    /**
     * Looks up, inserts and updates the local user record once the groups are resolved.
     */
    @Autowired
    DaoUserService daoUserService;

    /**
     * Built in init from the LDAP properties and used only in adauth mode.
     */
    private ActiveDirectoryLdapAuthenticationProvider adProvider;

    // Adminisztrátori jogosultság csoport neve.
    @Value("${app.auth.group.winpa_admin:winpa_admin}")
    private String ADMIN;

    // Felhasználó hozzáférési jogosultság csoport neve.
    @Value("${app.auth.group.winpa_user:winpa_user}")
    private String USER;

    // Törlési jogosultság csoport neve.
    @Value("${app.auth.group.winpa_delete:winpa_delete}")
    private String DELETE;

    // Módosítási jogosultság csoport neve.
    @Value("${app.auth.group.winpa_modify:winpa_modify}")
    private String MODIFY;

    // Központi (center) jogosultság csoport neve.
    @Value("${app.auth.group.winpa_main:winpa_main}")
    private String MAIN;

    // Korlátozott (limited) jogosultság csoport neve.
    @Value("${app.auth.group.winpa_limited:winpa_limited}")
    private String LIMITED;

    // Az LDAP AD csoportok lekérdezéséhez az LDAP keresés kezdő DN-je.
    @Value("${app.auth.ldap.searchBaseDn:#{null}}")
    private String searchBaseDn;

    // Ldap/AD lekérdezési mód: adauth, ldap vagy cmd.
    @Value("${app.auth.ad.type:adauth}")
    private String adAuthType;

    // AD-s keresőattribútum: samaccountname vagy userprincipalname
    @Value("${app.auth.ldap.search.attribute:sAMAccountName}")
    private String ldapSearchAttribute;

    // LdapBaseDC.
    @Value("${app.auth.ldap.baseDC}")
    private String ldapBaseDC;

    // LDAP server cím.
    @Value("${app.auth.ldap.url}")
    private String ldapUrl;

    // NETBIOS AD-s név.
    @Value("${app.auth.ldap.domain:#{null}}")
    private String ldapDomain;

    // Az AD hitelesítéshez használt root DN.
    @Value("${app.auth.ldap.rootDn:#{null}}")
    private String rootDn;

    /**
     * Optional custom user search filter for the AD provider; init applies it only when it is
     * non-blank, so otherwise the provider keeps its own default.
     */
    @Value("${app.auth.ldap.filter:#{null}}")
    private String ldapFilter;

    /**
     * Pieces of the whoami commands run through cmd.exe; CP852 is the charset used to decode the
     * console output of those processes.
     */
    private static final String CMD = "cmd.exe /c";
    private static final String WHOAMI = "whoami";
    private static final String GROUPS = "/groups";
    private static final String CMD_CHARSET = "CP852";

    /**
     * Maps AD group authorities to application roles by exact, case-sensitive name, unlike the
     * case-insensitive comparison in setPermissions(List). As an inner class it reads the
     * enclosing service's group-name fields, so it must be created after they are injected.
     */
    public class ADGrantedAuthoritiesMapper implements GrantedAuthoritiesMapper {

        /**
         * Keyed by configured group name; if two properties hold the same name the later put wins,
         * e.g. MAIN equal to LIMITED maps that group only to ROLE_IKT_LIMITED.
         */
        private final HashMap<String, SimpleGrantedAuthority> mappings = new HashMap<>();

        public ADGrantedAuthoritiesMapper() {
            mappings.put(ADMIN, new SimpleGrantedAuthority(Role.ROLE_ADMIN.getAuthority()));
            mappings.put(USER, new SimpleGrantedAuthority(Role.ROLE_USER.getAuthority()));
            mappings.put(DELETE, new SimpleGrantedAuthority(Role.ROLE_IKT_DELETE.getAuthority()));
            mappings.put(MODIFY, new SimpleGrantedAuthority(Role.ROLE_IKT_MODIFY.getAuthority()));
            mappings.put(MAIN, new SimpleGrantedAuthority(Role.ROLE_CENTER.getAuthority()));
            mappings.put(LIMITED, new SimpleGrantedAuthority(Role.ROLE_IKT_LIMITED.getAuthority()));
        }

        /**
         * Groups with no entry are dropped and the set collapses duplicates, so with the default
         * names an input of winpa_user, Domain Users, winpa_user yields one ROLE_USER authority.
         */
        @Override
        public Collection<? extends GrantedAuthority> mapAuthorities(
                Collection<? extends GrantedAuthority> authorities) {

            HashSet<GrantedAuthority> mappedAuthorities = new HashSet<>();

            authorities.forEach(authority -> {
                if (mappings.containsKey(authority.getAuthority())) {
                    mappedAuthorities.add(mappings.get(authority.getAuthority()));
                }
            });

            return mappedAuthorities;
        }
    }

    /**
     * Called by init; each call returns a new mapper that captures the group names as they are at
     * that moment.
     */
    public GrantedAuthoritiesMapper createAuthoritiesMapper(){
        return new ADGrantedAuthoritiesMapper();
    }

    @PostConstruct
    public void init(){
        // A blank rootDn is turned into null so the provider derives the root DN from the domain
        // rather than using an empty one.
        adProvider = new ActiveDirectoryLdapAuthenticationProvider(
                ldapDomain,
                ldapUrl,
                rootDn != null && rootDn.isBlank() ? null : rootDn);
        // Turns AD sub-error codes from a failed bind, such as locked or expired accounts, into
        // specific exceptions instead of a generic bad-credentials failure.
        adProvider.setConvertSubErrorCodesToExceptions(true);
        // Keeps the password supplied in the request as the credentials of the successful token
        // instead of taking them from the mapped user details.
        adProvider.setUseAuthenticationRequestCredentials(true);
        // The principal of a successful result is then an InetOrgPerson, which getWinPAGroups
        // casts to read the mail and display name.
        adProvider.setUserDetailsContextMapper(new InetOrgPersonContextMapper());
        // The mapper turns raw AD groups into Role authorities, which setPermissions(Collection)
        // later tests for.
        adProvider.setAuthoritiesMapper(createAuthoritiesMapper());
        if(ldapFilter != null && !ldapFilter.isBlank())
            adProvider.setSearchFilter(ldapFilter);
    }

    /**
     * Turns memberOf DNs into bare group names, flattening the per-entry arrays in order.
     */
    private List<String> cutMemberOf(List<String[]> memberOf) {
        log.info("Splitting memberOf attributes. Split char: ',' ");
        List<String> resultGroupName = new ArrayList<>();

        for (String[] groupArray : memberOf) {
            for (String groupDN : groupArray) {
                // A DN első eleméből a "CN=" előtag levágásával kapjuk a csoportnevet
                String[] result = groupDN.split(",");
                // Takes the first RDN and drops its first three characters, so
                // "CN=winpa_admin,OU=Groups,DC=corp,DC=local" gives "winpa_admin"; a first RDN
                // shorter than three characters makes substring throw.
                String withoutCN = result[0].substring(3);
                resultGroupName.add(withoutCN);
            }
        }

        log.debug("Split result: {}", resultGroupName);

        return resultGroupName;

    }

    /**
     * Returns one memberOf array per matching entry; an entry without the attribute contributes
     * null.
     */
    private List<String[]> searchUserGetMemberOfAttr(String username) {
        log.info("Search ldap by username and get memberOf attribute: {}", username);
        ContextMapper<String[]> mapper = ctx -> {
            DirContextAdapter adapter = (DirContextAdapter) ctx;
            String[] memberOf = adapter.getStringAttributes("memberOf");
            log.debug("MemberOf attributes: {}", (Object) memberOf);
            return memberOf;
        };

        ContainerCriteria criteria;
        // The setting is compared case-insensitively, and any value other than samaccountname
        // selects the userPrincipalName search.
        if(ldapSearchAttribute.equalsIgnoreCase("samaccountname")){
            log.info("Filter attribute: samaccountname");
            criteria = LdapQueryBuilder.query()
                    .base(searchBaseDn)
                    .where("sAMAccountName").is(username);
        }else{
            log.info("Filter attribute: userprincipalname");
            String ldapBaseDCLowerCase = ldapBaseDC.toLowerCase();
            String replaceCommaToPoint = ldapBaseDCLowerCase.replace(',', '.');
            String domainName = replaceCommaToPoint.replaceAll("dc=", "");
            String userPrincipalName = username + "@" + domainName;
            log.debug("User principal name: {}",userPrincipalName);
            criteria = LdapQueryBuilder.query().base(searchBaseDn).where("userPrincipalName").is(userPrincipalName);
        }
        return ldapTemplate.search(criteria, mapper);
    }

    /**
     * Returns the mail attribute of the first matching entry, or null when no entry matches or
     * that entry has no mail attribute.
     */
    private String searchUserGetEmail(String userName) {
        log.info("Search ldap by username and get 'email' attribute: {}", userName);
        ContextMapper<String> mapper = ctx -> {
            DirContextAdapter adapter = (DirContextAdapter) ctx;
            String mail = adapter.getStringAttribute("mail");
            log.debug("mail attribute: {}", mail);
            return mail;
        };

        return searchLdapUser(mapper, userName).stream().findFirst().orElse(null);
    }

    public String getUserEmail(String userName){
        return searchUserGetEmail(userName);
    }

    /**
     * Builds the same query as searchUserGetMemberOfAttr and applies the caller's mapper to each
     * matching entry.
     */
    private <T> List<T> searchLdapUser(ContextMapper<T> mapper, String username) {
        ContainerCriteria criteria;
        if(ldapSearchAttribute.equalsIgnoreCase("samaccountname")){
            log.info("Filter attribute: samaccountname");
            criteria = LdapQueryBuilder.query()
                    .base(searchBaseDn)
                    .where("sAMAccountName").is(username);
        }else{
            log.info("Filter attribute: userprincipalname");
            String ldapBaseDCLowerCase = ldapBaseDC.toLowerCase();
            String replaceCommaToPoint = ldapBaseDCLowerCase.replace(',', '.');
            String domainName = replaceCommaToPoint.replaceAll("dc=", "");
            String userPrincipalName = username + "@" + domainName;
            log.debug("User principal name: {}",userPrincipalName);
            criteria = LdapQueryBuilder.query().base(searchBaseDn).where("userPrincipalName").is(userPrincipalName);
        }
        return ldapTemplate.search(criteria, mapper);
    }

    /**
     * Checks that the given DN and password can open an LDAP context, with a failed bind surfacing
     * as an exception from getContext; the password arrives encrypted and is decrypted first.
     */
    @Deprecated(forRemoval = true)
    public void authenticate(String technicalUserDN, String encryptedPassword) throws Exception {
        log.info("LDAP test. Technical user DN: {}", technicalUserDN);
        String password = Utils.decryptPassword(encryptedPassword);
        contextSource.getContext(technicalUserDN, password);
    }

    /**
     * Runs whoami for the account this process runs as and returns the part after the backslash,
     * e.g. output "CORP\jdoe" yields "jdoe".
     */
    public String getUserNameWithCmd() throws Exception {
        Process getUserNameProcess = Runtime.getRuntime().exec(CMD + " whoami");
        BufferedReader input =
                new BufferedReader(new InputStreamReader(getUserNameProcess.getInputStream(),CMD_CHARSET));
        BufferedReader error =
                new BufferedReader(new InputStreamReader(getUserNameProcess.getErrorStream(),CMD_CHARSET));
        StringBuilder output = new StringBuilder();
        StringBuilder errorOutput = new StringBuilder();
        String userName;
        String line;
        // Lines are joined with no separator; stdout is read to the end before stderr, and only
        // then does waitFor collect the exit code.
        while ((line = input.readLine()) != null) {
            output.append(line);
        }

        String errorLine;
        while ((errorLine = error.readLine()) != null) {
            errorOutput.append(errorLine);
        }

        int exitVal = getUserNameProcess.waitFor();
        if (exitVal == 0) {
            // Output without a backslash yields a one-element array, and reading index 1 then
            // throws.
            String[] domainUserName =  output.toString().split(Pattern.quote("\\"));
             userName = domainUserName[1];
        }
        else {
            error.close();
            // A non-zero exit code becomes an exception carrying the collected stderr text.
            throw new Exception("Hiba!" + errorOutput);
        }
        input.close();
        return userName;
    }

    /**
     * In both cmd and ldap modes the name comes from the local whoami command; adauth and any
     * other value throw.
     */
    public String getUserName() throws Exception{
        String userName;
        if(getAdAuthType().equals(AD_AUTH_MODE_CMD)){
            userName = getUserNameWithCmd();
        }else if(getAdAuthType().equals(AD_AUTH_MODE_LDAP)){
            userName = getUserNameWithCmd();
        }else{
            throw new Exception(String.format("Rossz authMode beállítás: %s", getAdAuthType()));
        }
        return userName;
    }

    /**
     * In adauth mode the provider checks the password and throws on failure before any group
     * lookup, and its result supplies the groups, mail and display name. In the other modes only
     * the principal name is passed on, and no credential check happens here.
     */
    public WinPAGroupsMemberships authenticate(Authentication authentication) throws Exception {
        final WinPAGroupsMemberships winPAGroupsMemberships;
        if (AD_AUTH_MODE_ADAUTH.equals(adAuthType)) {
            Authentication result = adProvider.authenticate(authentication);
            winPAGroupsMemberships = getWinPAGroups(authentication.getPrincipal().toString(), result);
        } else {
            winPAGroupsMemberships = getWinPAGroups(authentication.getPrincipal().toString(), null);
        }
        return winPAGroupsMemberships;
    }

    /**
     * Passes no authentication, so it works in ldap and cmd modes; in adauth mode reading the
     * authorities of the null authentication throws.
     */
    public WinPAGroupsMemberships getWinPAGroups(String userName) throws Exception {
        return getWinPAGroups(userName, null);
    }

    /**
     * The user record is read first so the outcome can decide between inserting a new row and
     * updating the existing one.
     */
    public WinPAGroupsMemberships getWinPAGroups(String username, Authentication authentication) throws Exception {
        UserModel userModel = daoUserService.findByNameInAllRecords(username);
        log.debug("DAO USER SEARCH userModel: " +(userModel == null ? "NULL" : userModel.toString()));

        WinPAGroupsMemberships winPAGroupsMemberships = null;
        String emailAddress = null;
        switch (adAuthType) {
            // Needs the result of adProvider.authenticate, whose authorities were already mapped
            // to roles and whose principal is an InetOrgPerson.
            case AD_AUTH_MODE_ADAUTH -> {
                winPAGroupsMemberships = setPermissions(authentication.getAuthorities());
                emailAddress = ((InetOrgPerson) authentication.getPrincipal()).getMail();
            }
            case AD_AUTH_MODE_LDAP -> {
                log.info("Get winpa groups with ldap.");
                List<String[]> memberOf = searchUserGetMemberOfAttr(username);
                // An empty result means no directory entry matched the name; a null first array
                // means the entry has no memberOf attribute at all.
                if (memberOf.isEmpty()) {
                    throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem található az AD-ben!", username));
                }
                if (memberOf.get(0) == null) {
                    throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem tagja egyetlen winpa csoportnak sem!", username));
                }
                List<String> groupNames = cutMemberOf(memberOf);
                // If no group names come out, the flags stay null and the check after the switch
                // rejects the login.
                if (!groupNames.isEmpty()) {
                    winPAGroupsMemberships = setPermissions(groupNames);
                }

                // The email comes from a second, separate directory search.
                emailAddress = getUserEmail(username);
            }
            case AD_AUTH_MODE_CMD -> {
                log.info("Get winpa groups with cmd.");
                // whoami /groups lists the groups of the account the server process runs as, not
                // those of the username argument.
                Process process = Runtime.getRuntime().exec(CMD + " " + WHOAMI + " " + GROUPS);
                BufferedReader input =
                        new BufferedReader(new InputStreamReader(process.getInputStream(), CMD_CHARSET));
                BufferedReader error =
                        new BufferedReader(new InputStreamReader(process.getErrorStream(), CMD_CHARSET));
                StringBuilder output = new StringBuilder();
                StringBuilder errorOutput = new StringBuilder();
                String line;
                while ((line = input.readLine()) != null) {
                    output.append(line).append("\n");
                }

                String errorLine;
                while ((errorLine = error.readLine()) != null) {
                    errorOutput.append(errorLine).append("\n");
                }

                // stdout and stderr are both drained before waiting, then the exit code decides
                // between parsing the groups and throwing with the stderr text.
                int exitVal = process.waitFor();
                if (exitVal == 0) {
                    input.close();
                    // The text is matched by substring, so a group whose name merely contains a
                    // configured name, such as winpa_admin_old for winpa_admin, also sets that
                    // flag.
                    winPAGroupsMemberships = setPermissions(output);
                } else {
                    error.close();
                    throw new Exception("Hiba!" + errorOutput);
                }
            }
            default -> throw new Exception(String.format("Rossz authType beállítás: %s", adAuthType));
        }

        // Login requires the admin or the user group; the other flags on their own lead to the
        // exception below.
        if (winPAGroupsMemberships != null && (winPAGroupsMemberships.admin || winPAGroupsMemberships.user)) {
            // A first login creates the local record: active ("F" in dead), a fixed placeholder
            // password, and the display name from AD in adauth mode or the username otherwise.
            if (userModel == null) {
                userModel = new UserModel();
                userModel.setDead("F");
                userModel.setUsername(username);
                userModel.setPassword("dummy");
                userModel.setName1(AD_AUTH_MODE_ADAUTH.equals(adAuthType) ? ((InetOrgPerson) authentication.getPrincipal()).getDisplayName() : username);
                userModel.setStamp(new Date());
                userModel.setEmail(emailAddress);
                daoUserService.insert(userModel);
            } else {
                // An existing record gets a changed email (compared case-insensitively, and a null
                // email from AD leaves it unchanged) and is reactivated if dead is "T"; each
                // change is a separate update call.
                if (emailAddress != null && !emailAddress.equalsIgnoreCase(userModel.getEmail())) {
                    userModel.setEmail(emailAddress);
                    daoUserService.update(userModel);
                }
                if ("T".equals(userModel.getDead())) {
                    userModel.setDead("F");
                    daoUserService.update(userModel);
                }
            }

            // Rights and roles are set on the model after the insert or update calls above, and
            // the model goes back to the caller inside the memberships.
            setRightsOnModel(userModel, winPAGroupsMemberships);
            setRolesOnModel(userModel, winPAGroupsMemberships);
            winPAGroupsMemberships.setUserModel(userModel);
        } else {
            throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem rendelkezik a belépéshez szükséges csoporttagsággal.", username));
        }
        return winPAGroupsMemberships;
    }

    /**
     * Stores each flag as the string "true" or "false"; the user flag has no matching right field.
     */
    private void setRightsOnModel(UserModel userModel, WinPAGroupsMemberships winPAGroupsMemberships) {
        userModel.setAdmin(Boolean.toString(winPAGroupsMemberships.admin));
        userModel.setCenter(Boolean.toString(winPAGroupsMemberships.main));
        userModel.setIktDelete(Boolean.toString(winPAGroupsMemberships.delete));
        userModel.setIktLimited(Boolean.toString(winPAGroupsMemberships.limited));
        userModel.setIktModify(Boolean.toString(winPAGroupsMemberships.modify));
    }

    /**
     * Compares each group name case-insensitively against the configured names and ignores names
     * that match none, so groups [WINPA_USER, winpa_modify] set only user and modify.
     */
    private WinPAGroupsMemberships setPermissions(List<String> param) {
        log.info("Set permissions by ldap.");
        WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
        for (String group : param) {
            if (group.equalsIgnoreCase(ADMIN)) {
                permission.setAdmin(true);
            }
            if (group.equalsIgnoreCase(DELETE)) {
                permission.setDelete(true);
            }

            if (group.equalsIgnoreCase(USER)) {
                permission.setUser(true);
            }

            if (group.equalsIgnoreCase(MODIFY)) {
                permission.setModify(true);
            }

            if (group.equalsIgnoreCase(LIMITED)) {
                permission.setLimited(true);
            }

            if (group.equalsIgnoreCase(MAIN)) {
                permission.setMain(true);
            }
        }
        log.debug("Permissions: {}",permission);
        return permission;
    }

    /**
     * Lower-cases the whole command output and each configured name and looks for the name
     * anywhere in the text, so the whoami table is never parsed into columns.
     */
    private WinPAGroupsMemberships setPermissions(StringBuilder param) {
        log.info("Set permissions by cmd.");
        WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
        String inputString = param.toString();
        String inputStringLC = inputString.toLowerCase();
        if (inputStringLC.contains(ADMIN.toLowerCase())) {
            permission.setAdmin(true);
        }
        if (inputStringLC.contains(DELETE.toLowerCase())) {
            permission.setDelete(true);
        }

        if (inputStringLC.contains(USER.toLowerCase())) {
            permission.setUser(true);
        }

        if (inputStringLC.contains(MODIFY.toLowerCase())) {
            permission.setModify(true);
        }

        if (inputStringLC.contains(LIMITED.toLowerCase())) {
            permission.setLimited(true);
        }

        if(inputStringLC.contains(MAIN.toLowerCase())) {
            permission.setMain(true);
        }
        log.debug("Permissions: {}",permission);
        return permission;
    }

    /**
     * Tests for the Role authorities that ADGrantedAuthoritiesMapper produces; containment relies
     * on SimpleGrantedAuthority equality by role string.
     */
    private WinPAGroupsMemberships setPermissions(Collection<? extends GrantedAuthority> authorities) {
        log.info("Set permissions by granted authorities.");
        WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
        permission.setAdmin(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_ADMIN.getAuthority())));
        permission.setUser(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_USER.getAuthority())));
        permission.setLimited(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_LIMITED.getAuthority())));
        permission.setDelete(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_DELETE.getAuthority())));
        permission.setModify(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_MODIFY.getAuthority())));
        permission.setMain(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_CENTER.getAuthority())));
        return permission;
    }

    /**
     * Adds the roles for set flags and removes them for cleared ones, so a role kept from an
     * earlier login is dropped once the group membership is gone; getRoles must return a mutable
     * collection.
     */
    private void setRolesOnModel(final UserModel userModel, final WinPAGroupsMemberships winPAGroupsMemberships) {
        if (winPAGroupsMemberships.isAdmin()) {
            userModel.getRoles().add(Role.ROLE_ADMIN);
        }
        else {
            userModel.getRoles().remove(Role.ROLE_ADMIN);
        }
        if (winPAGroupsMemberships.isUser()) {
            userModel.getRoles().add(Role.ROLE_USER);
        }
        else {
            userModel.getRoles().remove(Role.ROLE_USER );
        }
        if (winPAGroupsMemberships.isDelete()) {
            userModel.getRoles().add(Role.ROLE_IKT_DELETE);
        }
        else {
            userModel.getRoles().remove(Role.ROLE_IKT_DELETE);
        }
        if (winPAGroupsMemberships.isModify()) {
            userModel.getRoles().add(Role.ROLE_IKT_MODIFY);
        }
        else {
            userModel.getRoles().remove(Role.ROLE_IKT_MODIFY);
        }
        if (winPAGroupsMemberships.isLimited()) {
            userModel.getRoles().add(Role.ROLE_IKT_LIMITED);
        }
        else {
            userModel.getRoles().remove(Role.ROLE_IKT_LIMITED);
        }
        if (winPAGroupsMemberships.isMain()) {
            userModel.getRoles().add(Role.ROLE_CENTER);
        }
        else {
            userModel.getRoles().remove(Role.ROLE_CENTER);
        }
    }

    /**
     * Also read by getUserName to choose how the current user name is found.
     */
    public String getAdAuthType() {
        return adAuthType;
    }
}
