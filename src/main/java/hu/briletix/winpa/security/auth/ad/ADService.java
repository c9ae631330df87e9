/*
 * Resolves a directory user's group memberships into application permissions and keeps the
 * matching stored user record in step with them. The configured mode (adauth, ldap, cmd or test)
 * decides where the groups come from: an authentication provider's authorities, the memberOf
 * attribute from an LDAP search, the text of a local whoami /groups run, or configured test
 * values. getWinPAGroups is where every path meets. It turns the groups into flags through one of
 * three setPermissions overloads and rejects users without a sufficient group. It then inserts or
 * updates the stored user under a technical login and copies the flags onto the user's rights and
 * roles. authenticate is the entry point that runs the credential check first in adauth mode.
 */
package hu.briletix.winpa.security.auth.ad;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.security.auth.provider.MultiADAuthenticationProvider;
import hu.briletix.winpa.security.user.UserService;
import hu.briletix.winpa.service.dao.DaoException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.ldap.userdetails.InetOrgPerson;
import org.springframework.stereotype.Service;

@Service
public class ADService {
    private final static Logger log = LoggerFactory.getLogger(ADService.class);
    /**
     * The four values of app.auth.ad.type that getWinPAGroups recognises; any other value makes it
     * throw.
     */
    public static final String AD_AUTH_TYPE_ADAUTH = "adauth";
    public static final String AD_AUTH_TYPE_LDAP = "ldap";
    public static final String AD_AUTH_TYPE_CMD = "cmd";
    public static final String AD_AUTH_TYPE_TEST = "test";

    @Autowired
    private ContextSource contextSource;

    @Autowired
    private LdapTemplate ldapTemplate;

    @Autowired
    UserService userService;

    @Autowired
    SecurityService securityService;

    @Autowired
    private MultiADAuthenticationProvider adProvider;

    /**
     * Group names for the ldap, cmd and test modes. Each property falls back to the name shown
     * after the colon, and setPermissions compares them without regard to case.
     */
    @Value("${app.auth.group.winpa_admin:winpa_admin}")
    private String ADMIN;
    @Value("${app.auth.group.winpa_user:winpa_user}")
    private String USER;
    @Value("${app.auth.group.iktato:iktato}")
    private String IKTATO;
    @Value("${app.auth.group.limited_user:limited_user}")
    private String LIMITED_USER;
    @Value("${app.auth.group.private_user:private_user}")
    private String PRIVATE_USER;
    @Value("${app.auth.group.limited_iktato:limited_iktato}")
    private String LIMITED_IKTATO;
    @Value("${app.auth.group.private_iktato:private_iktato}")
    private String PRIVATE_IKTATO;
    @Value("${app.auth.group.winpa_delete:winpa_delete}")
    private String DELETE;
    @Value("${app.auth.group.winpa_modify:winpa_modify}")
    private String MODIFY;
    @Value("${app.auth.group.winpa_main:winpa_main}")
    private String MAIN;
    @Value("${app.auth.group.winpa_limited:winpa_limited}")
    private String LIMITED;
    @Value("${app.auth.ldap.searchBaseDn:}")
    private String searchBaseDn;
    /**
     * Chooses the group source used by getWinPAGroups and whether authenticate calls the provider.
     */
    @Value(value = "${app.auth.ad.type:adauth}")
    private String adAuthType;
    /**
     * Only a case-insensitive "samaccountname" filters on sAMAccountName. Any other value switches
     * the search to userPrincipalName built from ldapBaseDC.
     */
    @Value(value = "${app.auth.ldap.search.attribute:sAMAccountName}")
    private String ldapSearchAttribute;
    @Value(value = "${app.auth.ldap.baseDC:}")
    private String ldapBaseDC;

    /**
     * Used only in test mode: a comma-separated group list, plus the single user name that is
     * accepted and the mail it is given.
     */
    @Value("${app.auth.ad.test.groups:}")
    private String testGroups;
    @Value("${app.auth.ad.test.userMail:}")
    private String testUserMail;
    @Value("${app.auth.ad.test.userName:}")
    private String testUserName;



    /**
     * Each memberOf value is a DN whose first component holds the group name. The method keeps the
     * text before the first comma and drops its first three characters, e.g.
     * "CN=winpa_admin,OU=Groups,DC=ab,DC=cd" gives "winpa_admin". Each array must be non-null,
     * which getWinPAGroups only checks for the first entry.
     */
    private List<String> cutMemberOf(List<String[]> memberOf) {
        log.debug("Splitting memberOf attributes. Split char: ',' ");
        List<String> resultGroupName = new ArrayList<>();
        for (String[] groupArray : memberOf) {
            for (String groupDN : groupArray) {
                String[] result = groupDN.split(",");
                String withoutCN = result[0].substring(3);
                resultGroupName.add(withoutCN);
            }
        }
        log.debug("Split result: {}", resultGroupName);
        return resultGroupName;

    }

    private List<String[]> searchUserGetMemberOfAttr(String username) {
        log.debug("Search ldap by username and get memberOf attribute: {}", username);
        // Returns null when the entry has no memberOf attribute, and getWinPAGroups treats that as
        // "no groups".
        ContextMapper<String[]> mapper = ctx -> {
            DirContextAdapter adapter = (DirContextAdapter) ctx;
            String[] memberOf = adapter.getStringAttributes("memberOf");
            log.debug("MemberOf attributes: {}", (Object) memberOf);
            return memberOf;
        };

        ContainerCriteria criteria;
        if ( ldapSearchAttribute.equalsIgnoreCase("samaccountname") ) {
            log.debug("Filter attribute: samaccountname");
            criteria = LdapQueryBuilder.query().base(searchBaseDn).where("sAMAccountName").is(username);
        } else {
            log.debug("Filter attribute: userprincipalname");
            String ldapBaseDCLowerCase = ldapBaseDC.toLowerCase();
            String replaceCommaToPoint = ldapBaseDCLowerCase.replace(',', '.');
            String domainName = replaceCommaToPoint.replaceAll("dc=", "");
            String userPrincipalName = username+"@"+domainName;
            log.debug("User principal name: {}",userPrincipalName);
            criteria = LdapQueryBuilder.query().base(searchBaseDn).where("userPrincipalName").is(userPrincipalName);
        }
        // One array per matching entry; an empty list means the user was not found under
        // searchBaseDn.
        return ldapTemplate.search(criteria, mapper);
    }

    /**
     * Returns the mail attribute of the first matching entry, or null when nothing matches.
     */
    private String searchUserGetEmail(String userName){
        log.debug("Search ldap by username and get 'email' attribute: {}", userName);
        ContextMapper<String> mapper = ctx -> {
            DirContextAdapter adapter = (DirContextAdapter) ctx;
            String mail = adapter.getStringAttribute("mail");
            log.debug("mail attribute: {}", mail);
            return mail;
        };

        List<String> searchResult = searchLdapUser(mapper,userName);

        String result = null;
        try {
            // Stream.findFirst throws NullPointerException when the first element is null, i.e.
            // the entry has no mail attribute; the catch turns that case into a null result.
            result = searchResult.stream().findFirst().orElse(null);
        } catch (Exception ignore) {

        }
        return result;
    }

    public String getUserEmail(String userName) {
        return searchUserGetEmail(userName);
    }

    /**
     * Runs a user search with any attribute mapper, using the same filter rules as
     * searchUserGetMemberOfAttr: a sAMAccountName match or a derived userPrincipalName match.
     */
    private <T> List<T> searchLdapUser(ContextMapper<T> mapper, String username) {
        ContainerCriteria criteria;
        if ( ldapSearchAttribute.equalsIgnoreCase("samaccountname") ) {
            log.debug("Filter attribute: samaccountname");
            criteria = LdapQueryBuilder.query().base(searchBaseDn).where("sAMAccountName").is(username);
        } else {
            log.debug("Filter attribute: userprincipalname");
            String ldapBaseDCLowerCase = ldapBaseDC.toLowerCase();
            String replaceCommaToPoint = ldapBaseDCLowerCase.replace(',', '.');
            String domainName = replaceCommaToPoint.replaceAll("dc=", "");
            String userPrincipalName = username+"@"+domainName;
            log.debug("User principal name: {}",userPrincipalName);
            criteria = LdapQueryBuilder.query().base(searchBaseDn).where("userPrincipalName").is(userPrincipalName);
        }
        return ldapTemplate.search(criteria, mapper);
    }

    @Deprecated(forRemoval = true)
    public void authenticate(String technicalUserDN,String encryptedPassword) {
        log.debug("LDAP test. Technical user DN: {}",technicalUserDN);
        String password = securityService.decryptPassword(encryptedPassword);
        contextSource.getContext(technicalUserDN, password);
    }

    private static final String CMD = "cmd.exe /c";
    private static final String WHOAMI = "whoami";
    private static final String GROUPS = "/groups";
    /**
     * Code page used to decode the Windows console output of whoami.
     */
    private static final String CMD_CHARSET = "CP852";

    public String getUserNameWithCmd() throws Exception {
        Process getUserNameProcess = Runtime.getRuntime().exec(CMD+" "+WHOAMI);
        BufferedReader input = new BufferedReader(new InputStreamReader(getUserNameProcess.getInputStream(),CMD_CHARSET));
        BufferedReader error = new BufferedReader(new InputStreamReader(getUserNameProcess.getErrorStream(),CMD_CHARSET));
        StringBuilder output = new StringBuilder();
        StringBuilder errorOutput = new StringBuilder();
        String line;
        // Stdout is read to its end before stderr, and waitFor runs only after both streams are
        // drained.
        while ((line = input.readLine()) != null) {
            output.append(line );
        }
        String errorLine;
        while ((errorLine = error.readLine()) != null) {
            errorOutput.append(errorLine);
        }
        int exitVal = getUserNameProcess.waitFor();
        if(exitVal == 0) {
            String[] domainUserName = output.toString().split(Pattern.quote("\\"));
            String userName = domainUserName[1];
            input.close();
            return userName;
        } else {
            error.close();
            throw new Exception("Hiba!" + errorOutput);
        }
    }

    public String getUserName() throws Exception {
        // Allowed only in cmd and ldap modes; in both, the name comes from the local whoami, not
        // from LDAP.
        if(!List.of(ADService.AD_AUTH_TYPE_CMD, ADService.AD_AUTH_TYPE_LDAP).contains(getAdAuthType())) {
            throw new Exception(String.format("Rossz authMode beállítás: %s", getAdAuthType()));
        }
        return getUserNameWithCmd();
    }

    /**
     * In adauth mode the provider checks the credentials and its result supplies the authorities
     * and principal used later. In every other mode no credential check happens here and only the
     * principal's name is looked up.
     */
    public WinPAGroupsMemberships authenticate(Authentication authentication) throws Exception {

        WinPAGroupsMemberships winPAGroupsMemberships;

        if (adAuthType.equals(ADService.AD_AUTH_TYPE_ADAUTH)) {
            Authentication result =
                    adProvider.authenticate(authentication);
            winPAGroupsMemberships = getWinPAGroups(authentication.getPrincipal().toString(), result);
        } else {
            winPAGroupsMemberships = getWinPAGroups(authentication.getPrincipal().toString(), null);
        }
        return winPAGroupsMemberships;
    }

    /**
     * Used without an Authentication, so only the ldap, cmd and test branches can serve it; the
     * adauth branch reads authorities and the principal from that argument.
     */
    public WinPAGroupsMemberships getWinPAGroups(String userName) throws Exception {
        return getWinPAGroups(userName, null);
    }

    public WinPAGroupsMemberships getWinPAGroups(String username, Authentication authentication) throws Exception {

        // Looked up before the group check so that a known user is updated and an unknown one
        // inserted later.
        UserModel userModel = userService.findByNameInAllRecords(username);
        log.debug("DAO USER SEARCH userModel: " + (userModel==null?"NULL":userModel.toString()));

        WinPAGroupsMemberships winPAGroupsMemberships = null;
        String emailAddress = null;

//------------------------------------ AD Auth type: ADAUTH   ------------------------------
        switch (adAuthType) {
            case AD_AUTH_TYPE_ADAUTH:
                // This branch needs a non-null authentication whose principal is an InetOrgPerson,
                // as authenticate passes on from the provider.
                winPAGroupsMemberships = setPermissions(authentication.getAuthorities());
                emailAddress = ((InetOrgPerson) authentication.getPrincipal()).getMail();
                break;
//------------------------------------ AD Auth type: LDAP   ------------------------------
            case AD_AUTH_TYPE_LDAP:
                log.debug("Get winpa groups with ldap.");
                List<String[]> memberOf = searchUserGetMemberOfAttr(username);
                // An empty result means no entry matched. A null first element means the entry has
                // no memberOf attribute. Only the first matching entry is checked here.
                if (memberOf.isEmpty()) { //- ha nem található tagsága
                    throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem található az AD-ben!", username));
                } else if (memberOf.get(0) == null) { //- ha nem tagja a winpa csoportoak egyiknek se
                    throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem tagja egyetlen winpa csoportnak sem!", username));
                }

                List<String> groupNames = cutMemberOf(memberOf);
                // If no group names come back, the memberships stay null and the check below
                // rejects the user.
                if (!groupNames.isEmpty()) {
                    winPAGroupsMemberships = setPermissions(groupNames);
                }
                // A second search by the same name fetches the mail, which may be null.
                emailAddress = getUserEmail(username);
                break;
//------------------------------------ AD Auth type: CMD   ------------------------------
            case AD_AUTH_TYPE_CMD:
                log.debug("Get winpa groups with cmd.");
                // Groups come from the account running this process, whatever username is passed.
                // The email stays null in this mode, so a stored email is never replaced and a new
                // user gets none.
                Process process = Runtime.getRuntime().exec(CMD + " " + WHOAMI + " " + GROUPS);
                BufferedReader input = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), CMD_CHARSET));
                BufferedReader error = new BufferedReader(
                        new InputStreamReader(process.getErrorStream(), CMD_CHARSET));
                StringBuilder output = new StringBuilder();
                StringBuilder errorOutput = new StringBuilder();
                String line;
                while ((line = input.readLine()) != null) {
                    // Lines are kept separate with newlines so the word-boundary test in
                    // setPermissions(StringBuilder) does not see text from two lines run together.
                    output.append(line).append("\n");
                }
                String errorLine;
                while ((errorLine = error.readLine()) != null) {
                    errorOutput.append(errorLine).append("\n");
                }
                int exitVal = process.waitFor();
                if (exitVal == 0) {
                    input.close();
                    winPAGroupsMemberships = setPermissions(output);
                } else {
                    error.close();
                    throw new Exception("Hiba!" + errorOutput);
                }
                break;
            case AD_AUTH_TYPE_TEST:
                // Only the configured test user passes, and its groups and mail come straight from
                // configuration.
                if(!testUserName.equals(username)){
                    throw new AuthenticationCredentialsNotFoundException("A felhasználónév nem található.");
                }
                // Names are split on commas and not trimmed, so "winpa_admin, winpa_user" yields "
                // winpa_user", which matches no configured group.
                winPAGroupsMemberships = setPermissions(List.of(testGroups.split(",")));
                emailAddress = testUserMail;

                break;
            default:
                throw new Exception(String.format("Rossz authType beállítás: %s", adAuthType));
        }

        // A user is rejected when there are no memberships at all, or when the admin and user
        // flags are both false and one of these holds: authentication is null, its authorities
        // share none of the seven listed roles, or checkGrantedAuthorities returns false. So in
        // ldap, cmd and test modes admin or user membership is required. For example, an ldap user
        // in only the iktato group is refused, while adauth can accept such a user through its
        // authorities.
        if ((winPAGroupsMemberships == null || (!winPAGroupsMemberships.isAdmin()
                && !winPAGroupsMemberships.isUser()
                && (authentication == null || Collections.disjoint(authentication.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority).toList(), Stream.of(
                Role.ROLE_ADMIN,
                Role.ROLE_USER,
                Role.ROLE_IKTATO,
                Role.ROLE_LIMITED_USER,
                Role.ROLE_LIMITED_IKTATO,
                Role.ROLE_PRIVATE_USER,
                Role.ROLE_PRIVATE_IKTATO).map(Role::getAuthority).toList())
                || !SecurityService.checkGrantedAuthorities(authentication.getAuthorities()))))) {
                throw new Exception(String.format("A bejelentkezett felhasználó '%s' csoporttagsága nem megfelelő.", username));
        }
        // A new user is stored marked not dead, with a placeholder password and the current time.
        // Its display name comes from the directory in adauth mode and is the login name
        // otherwise.
        if (userModel == null) {
            //- Ha nincs még benne az adatbázisban, akkor beírjuk
            userModel = new UserModel();
            userModel.setDead("F");
            userModel.setUsername(username);
            userModel.setPassword("dummy");
            userModel.setName1(AD_AUTH_TYPE_ADAUTH.equals(adAuthType) ? ((InetOrgPerson) authentication.getPrincipal()).getDisplayName() : username);
            userModel.setStamp(new Date());
            userModel.setEmail(emailAddress);

            insertAdUser(userModel);
        } else {
            //- Ha elmentettük akkor ellenőrizzük az emailcímét
            if (emailAddress != null && (userModel.getEmail() == null ||
                    !userModel.getEmail().equalsIgnoreCase(emailAddress))) {
                userModel.setEmail(emailAddress);
                updateAdUser(userModel);
            }
            //- Ha DEAD az értéke, visszaállítjuk F-re az értékét
            if ("T".equals(userModel.getDead())) {
                userModel.setDead("F");
                updateAdUser(userModel);
            }
        }

        // Flags are copied onto the model after any insert or update, so they reach the returned
        // model.
        setRightsOnModel(userModel, winPAGroupsMemberships);//- usermodel állítása a jelszűrökre
        setRolesOnModel(userModel,winPAGroupsMemberships);
        winPAGroupsMemberships.setUserModel(userModel);

        return winPAGroupsMemberships;
    }

    /**
     * The caller's authentication is set aside while the technical user performs the write. The
     * finally block puts it back even when the DAO throws, so the caller's security context is
     * unchanged afterwards.
     */
    private void updateAdUser(UserModel userModel) throws DaoException {
        Authentication tempAuth = SecurityContextHolder.getContext().getAuthentication();
        SecurityContextHolder.getContext().setAuthentication(null);
        try {
            securityService.authenticateTechnicalUser();
            userService.update(userModel);
        } finally {
            SecurityContextHolder.getContext().setAuthentication(tempAuth);
        }
    }

    /**
     * Same context swap as updateAdUser, around an insert.
     */
    private void insertAdUser(UserModel userModel) throws DaoException {
        Authentication tempAuth = SecurityContextHolder.getContext().getAuthentication();
        SecurityContextHolder.getContext().setAuthentication(null);
        try {
            securityService.authenticateTechnicalUser();
            userService.insert(userModel);
        } finally {
            SecurityContextHolder.getContext().setAuthentication(tempAuth);
        }
    }

    /**
     * Stores five of the flags as the strings "true" or "false".
     */
    private void setRightsOnModel(UserModel userModel, WinPAGroupsMemberships winPAGroupsMemberships) {
        userModel.setAdmin(Boolean.toString(winPAGroupsMemberships.admin));
        userModel.setCenter(Boolean.toString(winPAGroupsMemberships.main));
        userModel.setIktDelete(Boolean.toString(winPAGroupsMemberships.delete));
        userModel.setIktLimited(Boolean.toString(winPAGroupsMemberships.limited));
        userModel.setIktModify(Boolean.toString(winPAGroupsMemberships.modify));
    }

    /**
     * Sets a flag only when a name equals a configured group name, ignoring case; unknown names
     * are ignored and an empty list leaves every flag false. If two properties hold the same name,
     * one group sets both flags.
     */
    private WinPAGroupsMemberships setPermissions(List<String> param) {
        log.debug("Set permissions by ldap.");
        WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
        for (String groupName : param) {
            if (groupName.equalsIgnoreCase(ADMIN)) {
                permission.setAdmin(true);
            }
            if (groupName.equalsIgnoreCase(USER)) {
                permission.setUser(true);
            }
            if (groupName.equalsIgnoreCase(IKTATO)) {
                permission.setIktato(true);
            }
            if (groupName.equalsIgnoreCase(LIMITED_USER)) {
                permission.setRoleLimitedUser(true);
            }
            if (groupName.equalsIgnoreCase(PRIVATE_USER)) {
                permission.setRolePrivateUser(true);
            }
            if (groupName.equalsIgnoreCase(LIMITED_IKTATO)) {
                permission.setRoleLimitedIktato(true);
            }
            if (groupName.equalsIgnoreCase(PRIVATE_IKTATO)) {
                permission.setRolePrivateIktato(true);
            }
            if (groupName.equalsIgnoreCase(LIMITED)) {
                permission.setLimited(true);
            }
            if (groupName.equalsIgnoreCase(DELETE)) {
                permission.setDelete(true);
            }
            if (groupName.equalsIgnoreCase(MODIFY)) {
                permission.setModify(true);
            }
            if (groupName.equalsIgnoreCase(MAIN)) {
                permission.setMain(true);
            }
        }

        log.debug("Permissions: {}", permission);
        return permission;
    }

    /**
     * Works on the whole lowercased whoami /groups text by substring search, so a group whose name
     * contains a configured name also sets its flag.
     */
    private WinPAGroupsMemberships setPermissions(StringBuilder param) {
        log.debug("Set permissions by cmd.");
        WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
        String inputString = param.toString();
        inputString = inputString.toLowerCase();
        if (inputString.contains(ADMIN.toLowerCase())) {
            permission.setAdmin(true);
        }
        if (inputString.contains(USER.toLowerCase())) {
            permission.setUser(true);
        }
        if (inputString.contains(LIMITED.toLowerCase())) {
            permission.setLimited(true);
        }
        if (inputString.contains(DELETE.toLowerCase())) {
            permission.setDelete(true);
        }
        if (inputString.contains(MODIFY.toLowerCase())) {
            permission.setModify(true);
        }
        if (inputString.contains(MAIN.toLowerCase())) {
            permission.setMain(true);
        }
        // Iktato alone uses a word-boundary match. Underscore counts as a word character, so with
        // the default names "limited_iktato" and "private_iktato" do not also set the plain iktato
        // flag.
        if (Pattern.compile("\\b" + Pattern.quote(IKTATO.toLowerCase()) + "\\b").matcher(inputString).find()) {
            permission.setIktato(true);
        }
        if (inputString.contains(LIMITED_USER.toLowerCase())) {
            permission.setRoleLimitedUser(true);
        }
        if (inputString.contains(PRIVATE_USER.toLowerCase())) {
            permission.setRolePrivateUser(true);
        }
        if (inputString.contains(LIMITED_IKTATO.toLowerCase())) {
            permission.setRoleLimitedIktato(true);
        }
        if (inputString.contains(PRIVATE_IKTATO.toLowerCase())) {
            permission.setRolePrivateIktato(true);
        }
        log.debug("Permissions: {}", permission);
        return permission;
    }

    /**
     * Reads each flag from whether the matching role's authority string is among the granted
     * authorities; the comparison relies on SimpleGrantedAuthority equality.
     */
    private WinPAGroupsMemberships setPermissions(Collection<? extends GrantedAuthority> authorities) {
        log.debug("Set permissions by granted authorities.");
        WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
        permission.setAdmin(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_ADMIN.getAuthority())));
        permission.setUser(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_USER.getAuthority())));
        permission.setIktato(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKTATO.getAuthority())));
        permission.setRoleLimitedUser(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_LIMITED_USER.getAuthority())));
        permission.setRolePrivateUser(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_PRIVATE_USER.getAuthority())));
        permission.setRoleLimitedIktato(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_LIMITED_IKTATO.getAuthority())));
        permission.setRolePrivateIktato(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_PRIVATE_IKTATO.getAuthority())));
        permission.setLimited(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_LIMITED.getAuthority())));
        permission.setDelete(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_DELETE.getAuthority())));
        permission.setModify(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_MODIFY.getAuthority())));
        permission.setMain(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_CENTER.getAuthority())));
        return permission;
    }

    /**
     * Each of the eleven flags either adds or removes its role, so a role granted before but no
     * longer held is taken away on this login. Roles outside these eleven are left untouched.
     */
    private void setRolesOnModel(UserModel userModel, WinPAGroupsMemberships winPAGroupsMemberships) {
        if(winPAGroupsMemberships.isAdmin()) {
            userModel.getRoles().add(Role.ROLE_ADMIN);
        } else {
            userModel.getRoles().remove(Role.ROLE_ADMIN);
        }
        if(winPAGroupsMemberships.isUser()) {
            userModel.getRoles().add(Role.ROLE_USER);
        } else {
            userModel.getRoles().remove(Role.ROLE_USER);
        }
        if(winPAGroupsMemberships.isIktato()) {
            userModel.getRoles().add(Role.ROLE_IKTATO);
        } else {
            userModel.getRoles().remove(Role.ROLE_IKTATO);
        }
        if(winPAGroupsMemberships.isRoleLimitedUser()) {
            userModel.getRoles().add(Role.ROLE_LIMITED_USER);
        } else {
            userModel.getRoles().remove(Role.ROLE_LIMITED_USER);
        }
        if(winPAGroupsMemberships.isRolePrivateUser()) {
            userModel.getRoles().add(Role.ROLE_PRIVATE_USER);
        } else {
            userModel.getRoles().remove(Role.ROLE_PRIVATE_USER);
        }
        if(winPAGroupsMemberships.isRoleLimitedIktato()) {
            userModel.getRoles().add(Role.ROLE_LIMITED_IKTATO);
        } else {
            userModel.getRoles().remove(Role.ROLE_LIMITED_IKTATO);
        }
        if(winPAGroupsMemberships.isRolePrivateIktato()) {
            userModel.getRoles().add(Role.ROLE_PRIVATE_IKTATO);
        } else {
            userModel.getRoles().remove(Role.ROLE_PRIVATE_IKTATO);
        }
        if(winPAGroupsMemberships.isDelete()) {
            userModel.getRoles().add(Role.ROLE_IKT_DELETE);
        } else {
            userModel.getRoles().remove(Role.ROLE_IKT_DELETE);
        }
        if(winPAGroupsMemberships.isModify()) {
            userModel.getRoles().add(Role.ROLE_IKT_MODIFY);
        } else {
            userModel.getRoles().remove(Role.ROLE_IKT_MODIFY);
        }
        if(winPAGroupsMemberships.isLimited()) {
            userModel.getRoles().add(Role.ROLE_IKT_LIMITED);
        } else {
            userModel.getRoles().remove(Role.ROLE_IKT_LIMITED);
        }
        if(winPAGroupsMemberships.isMain()) {
            userModel.getRoles().add(Role.ROLE_CENTER);
        } else {
            userModel.getRoles().remove(Role.ROLE_CENTER);
        }

    }

    /**
     * The configured mode, read by getUserName and other callers.
     */
    public String getAdAuthType() {
        return adAuthType;
    }
}
