/*
 * Works out a signed-in user's application permissions from directory group membership and keeps
 * the matching local user record in step with them. The configured adAuthType picks the source of
 * groups: the authorities returned by MultiADAuthenticationProvider, an LDAP search of the
 * memberOf attribute through LdapTemplate, the output of the local whoami /groups command, or
 * fixed test properties. One of the setPermissions overloads turns each source into a
 * WinPAGroupsMemberships. getWinPAGroups then requires admin or user membership, inserts or
 * updates the UserModel under a temporarily swapped security context, and copies the flags onto
 * the model's rights fields and role set.
 */
package hu.briletix.winpa.security.ad;

import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.Role;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.user.UserService;
import hu.briletix.winpa.service.dao.DaoException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.query.ContainerCriteria;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.ldap.userdetails.InetOrgPerson;
import org.springframework.stereotype.Service;

import static org.springframework.ldap.query.LdapQueryBuilder.query;

@Slf4j
@Service
public class ADService {
  /**
   * Allowed values of adAuthType; getWinPAGroups switches on them and throws for any other value.
   */
  public final static String AD_AUTH_TYPE_ADAUTH = "adauth";
  public final static String AD_AUTH_TYPE_LDAP = "ldap";
  public final static String AD_AUTH_TYPE_CMD = "cmd";
  public final static String AD_AUTH_TYPE_TEST = "test";

  /**
   * Used only by the deprecated credential check, which opens a context to test a bind.
   */
  @Autowired private ContextSource contextSource;
  @Autowired private LdapTemplate ldapTemplate;

  @Autowired UserService userService;
  @Autowired SecurityService securityService;
  /**
   * Checks the credentials only in adauth mode; its returned Authentication supplies the
   * authorities and the InetOrgPerson principal.
   */
  @Autowired private MultiADAuthenticationProvider adProvider;

  /**
   * Configurable directory group names, compared case-insensitively by setPermissions; each
   * default is the property's own suffix.
   */
  @Value("${app.auth.group.winpa_admin:winpa_admin}")
  private String ADMIN;

  @Value("${app.auth.group.winpa_user:winpa_user}")
  private String USER;

  @Value("${app.auth.group.winpa_delete:winpa_delete}")
  private String DELETE;

  @Value("${app.auth.group.winpa_modify:winpa_modify}")
  private String MODIFY;

  @Value("${app.auth.group.winpa_main:winpa_main}")
  private String MAIN;

  @Value("${app.auth.group.winpa_limited:winpa_limited}")
  private String LIMITED;

  @Value("${app.auth.group.winpa_limited:winpa_controlled}")
  private String CONTROLLED;

  @Value("${app.auth.group.winpa_private:winpa_private}")
  private String PRIVATE;

  @Value("${app.auth.group.winpa_jegyzek:winpa_jegyzek}")
  private String JEGYZEK;

  @Value("${app.auth.ldap.searchBaseDn:#{null}}")
  private String searchBaseDn;

  /**
   * Selects the branch in getWinPAGroups and authenticate, and whether getUserName is allowed to
   * run whoami.
   */
  @Getter
  @Value("${app.auth.ad.type:adauth}")
  private String adAuthType; // 'adauth' or 'ldap' or 'cmd' or 'test'

  /**
   * Any value other than sAMAccountName, compared case-insensitively, selects the
   * userPrincipalName filter.
   */
  @Value("${app.auth.ldap.search.attribute:sAMAccountName}")
  private String ldapSearchAttribute; // 'sAMAccountName' or 'userPrincipalName'

  /**
   * Only used here to derive the domain part of a userPrincipalName.
   */
  @Value("${app.auth.ldap.baseDC}")
  private String ldapBaseDC;

  /**
   * Comma-separated group list used in test mode; entries are not trimmed, so "winpa_admin,
   * winpa_user" yields " winpa_user", which matches no group.
   */
  @Value("${app.auth.ad.test.groups:}")
  private String testGroups;

  @Value("${app.auth.ad.test.userMail:}")
  private String testUserMail;

  @Value("${app.auth.ad.test.userName:}")
  private String testUserName;

  /**
   * Keeps only the value of the first RDN of each group DN by dropping its first three characters,
   * e.g. "CN=winpa_admin,OU=Groups,DC=x" splits to "CN=winpa_admin" and becomes "winpa_admin".
   */
  private List<String> cutMemberOf(List<String[]> memberOf) {
    log.info("Splitting memberOf attributes. Split char: ',' ");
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

  /**
   * Returns one memberOf array per matching entry; an entry without the attribute yields null,
   * which getWinPAGroups checks for the first result only.
   */
  private List<String[]> searchUserGetMemberOfAttr(String username) {
    log.info("Search ldap by username and get memberOf attribute: {}", username);
    ContextMapper<String[]> mapper =
        ctx -> {
          DirContextAdapter adapter = (DirContextAdapter) ctx;
          String[] memberOf = adapter.getStringAttributes("memberOf");
          log.debug("MemberOf attributes: {}", (Object) memberOf);
          return memberOf;
        };

    ContainerCriteria criteria;
    if (ldapSearchAttribute.equalsIgnoreCase("samaccountname")) {
      log.info("Filter attribute: samaccountname");
      criteria =
          query().base(searchBaseDn).where("sAMAccountName").is(username);
    } else {
      log.info("Filter attribute: userprincipalname");
      String ldapBaseDCLowerCase = ldapBaseDC.toLowerCase();
      String replaceCommaToPoint = ldapBaseDCLowerCase.replace(',', '.');
      String domainName = replaceCommaToPoint.replaceAll("dc=", "");
      String userPrincipalName = username + "@" + domainName;
      log.debug("User principal name: {}", userPrincipalName);
      criteria =
          query().base(searchBaseDn).where("userPrincipalName").is(userPrincipalName);
    }

    return ldapTemplate.search(criteria, mapper);
  }

  private String searchUserGetEmail(String userName) {
    log.info("Search ldap by username and get 'email' attribute: {}", userName);
    ContextMapper<String> mapper =
        ctx -> {
          DirContextAdapter adapter = (DirContextAdapter) ctx;
          String mail = adapter.getStringAttribute("mail");
          log.debug("mail attribute: {}", mail);
          return mail;
        };

    // Returns null when nothing matches; findFirst throws NullPointerException when the first
    // entry has no mail attribute, and the catch turns that into null too.
    List<String> searchResult = searchLdapUser(mapper, userName);
    String result = null;
    try {
      result = searchResult.stream().findFirst().orElse(null);
    } catch (Exception e) {
      // ignore
    }
    return result;
  }

  public String getUserEmail(String userName) {
    return searchUserGetEmail(userName);
  }

  /**
   * Same filter choice as searchUserGetMemberOfAttr, generic over the mapper so other attribute
   * lookups can reuse it.
   */
  private <T> List<T> searchLdapUser(ContextMapper<T> mapper, String username) {
    ContainerCriteria criteria;
    if (ldapSearchAttribute.equalsIgnoreCase("samaccountname")) {
      log.info("Filter attribute: samaccountname");
      criteria =
          query().base(searchBaseDn).where("sAMAccountName").is(username);
    } else {
      log.info("Filter attribute: userprincipalname");
      String ldapBaseDCLowerCase = ldapBaseDC.toLowerCase();
      String replaceCommaToPoint = ldapBaseDCLowerCase.replace(',', '.');
      String domainName = replaceCommaToPoint.replaceAll("dc=", "");
      String userPrincipalName = username + "@" + domainName;
      log.debug("User principal name: {}", userPrincipalName);
      criteria =
          query().base(searchBaseDn).where("userPrincipalName").is(userPrincipalName);
    }

    return ldapTemplate.search(criteria, mapper);
  }

  @Deprecated(forRemoval = true)
  public void authenticate(String technicalUserDN, String encryptedPassword) {
    log.info("LDAP test. Technical user DN: {}", technicalUserDN);
    // Only a successful or failing bind is the result; getContext throws when the credentials are
    // rejected.
    String password = securityService.decryptPassword(encryptedPassword);
    contextSource.getContext(technicalUserDN, password);
  }

  /**
   * Reads standard output to the end, then standard error, and only then waits for the exit code.
   */
  public String getUserNameWithCmd() throws Exception {
    final String CMD = "cmd.exe /c";
    final String WHOAMI = "whoami";
    final String CMD_CHARSET = "CP852";
    Process getUserNameProcess = Runtime.getRuntime().exec(CMD + " " + WHOAMI);
    BufferedReader input = new BufferedReader(
        new InputStreamReader(getUserNameProcess.getInputStream(), CMD_CHARSET));
    BufferedReader error = new BufferedReader(
        new InputStreamReader(getUserNameProcess.getErrorStream(), CMD_CHARSET));
    StringBuilder output = new StringBuilder();
    StringBuilder errorOutput = new StringBuilder();
    String line;
    while ((line = input.readLine()) != null) {
      output.append(line);
    }
    String errorLine;
    while ((errorLine = error.readLine()) != null) {
      errorOutput.append(errorLine);
    }
    int exitVal = getUserNameProcess.waitFor();
    if (exitVal == 0) {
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
    // Only the cmd and ldap modes take the user name from the operating system account; adauth and
    // test throw here.
    if (List.of(AD_AUTH_TYPE_CMD, AD_AUTH_TYPE_LDAP).contains(getAdAuthType())) {
      String userName = getUserNameWithCmd();
      return userName;
    } else {
      throw new Exception(String.format("Rossz authMode beállítás: %s",getAdAuthType()));
    }
  }

  /**
   * In adauth mode the credentials go to adProvider and its result feeds the group lookup; other
   * modes use only the principal's string form as the user name.
   */
  public WinPAGroupsMemberships authenticate(Authentication authentication) throws Exception {
    WinPAGroupsMemberships winPAGroupsMemberships;
    if (adAuthType.equals(AD_AUTH_TYPE_ADAUTH)) {
      Authentication result = adProvider.authenticate(authentication);
      winPAGroupsMemberships = getWinPAGroups(authentication.getPrincipal().toString(), result);
    } else {
      winPAGroupsMemberships = getWinPAGroups(authentication.getPrincipal().toString(), null);
    }
    return winPAGroupsMemberships;
  }

  /**
   * Passes no Authentication, so it suits the ldap, cmd and test modes; in adauth mode reading
   * authorities from the null argument fails.
   */
  public WinPAGroupsMemberships getWinPAGroups(String userName) throws Exception {
    return getWinPAGroups(userName, null);
  }

  public WinPAGroupsMemberships getWinPAGroups(String username, Authentication authentication) throws Exception
  {
    WinPAGroupsMemberships winPAGroupsMemberships = null;
    String emailAddress = null;
    // Looked up among all records, so a record marked dead is found and can be reactivated below.
    UserModel userModel = userService.findByNameInAllRecords(username);
    log.debug("DAO USER SEARCH userModel: "+(userModel==null?"NULL":userModel.toString()));
    switch (adAuthType) {
      case AD_AUTH_TYPE_ADAUTH: {
        // Requires the Authentication returned by adProvider, whose principal must be an
        // InetOrgPerson.
        winPAGroupsMemberships = setPermissions(authentication.getAuthorities());
        emailAddress = ((InetOrgPerson)authentication.getPrincipal()).getMail();
        break;
      }
      case AD_AUTH_TYPE_LDAP: {
        log.info("Get winpa groups with ldap.");
        List<String[]> memberOf = searchUserGetMemberOfAttr(username);
        // No entry means the user is unknown; a null first array means the entry has no memberOf
        // attribute at all.
        if (memberOf.isEmpty())
        {
          throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem található az AD-ben!",username));
        }
        else
        {
          if (memberOf.get(0) == null){
            throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem tagja egyetlen winpa csoportnak sem!",username));
          }
        }
        List<String> groupNames = cutMemberOf(memberOf);
        // An empty name list leaves the memberships null, which the check after the switch
        // rejects.
        if (!groupNames.isEmpty()) {
          winPAGroupsMemberships = setPermissions(groupNames);
        }
        emailAddress = getUserEmail(username);
        break;
      }
      case AD_AUTH_TYPE_CMD: {
        log.info("Get winpa groups with cmd.");
        final String CMD = "cmd.exe /c";
        final String WHOAMI = "whoami";
        final String GROUPS = "/groups";
        final String CMD_CHARSET = "CP852";
        // The cmd mode reads the groups of the account running this process, not of the username
        // argument, and sets no email address.
        Process process = Runtime.getRuntime().exec(CMD + " " + WHOAMI + " " + GROUPS);
        BufferedReader input = new BufferedReader(
            new InputStreamReader(process.getInputStream(), CMD_CHARSET));
        BufferedReader error = new BufferedReader(
            new InputStreamReader(process.getErrorStream(), CMD_CHARSET));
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
        int exitVal = process.waitFor();
        if (exitVal == 0) {
          input.close();
          // Newlines are kept between lines, but matching is by substring over the whole output.
          winPAGroupsMemberships = setPermissions(output);
        } else {
          error.close();
          throw new Exception("Hiba!" + errorOutput);
        }
        break;
      }
      case AD_AUTH_TYPE_TEST:{
        // In test mode only the configured test user name is accepted.
        if(!testUserName.equals(username))
          throw new AuthenticationCredentialsNotFoundException("A felhasználónév nem található.");
        winPAGroupsMemberships = setPermissions(List.of(testGroups.split(",")));
        emailAddress=testUserMail;
        break;
      }
      default:
        throw new Exception(String.format("Rossz authType beállítás: %s", adAuthType));
    }

    // Login needs admin or user membership; other flags alone are not enough.
    if (winPAGroupsMemberships == null || (!winPAGroupsMemberships.admin && !winPAGroupsMemberships.user))
      throw new Exception(String.format("A bejelentkezett felhasználó '%s' nem rendelkezik a belépéshez szükséges csoporttagsággal.",username));
    // A user seen for the first time gets a new record marked not dead, with the fixed password
    // string "dummy", the directory display name in adauth mode or else the user name, and the
    // email found above.
    if (userModel==null) {
      userModel = new UserModel();
      userModel.setDead("F");
      userModel.setUsername(username);
      userModel.setPassword("dummy");
      userModel.setName1(AD_AUTH_TYPE_ADAUTH.equals(adAuthType)?((InetOrgPerson)authentication.getPrincipal()).getDisplayName():username);
      userModel.setStamp(new Date());
      userModel.setEmail(emailAddress);
      insertAdUser(userModel);
    }
    else {
      // The stored email is replaced only when the directory gave one that differs ignoring case;
      // a null address never clears it.
      if (emailAddress != null && (userModel.getEmail() == null || !userModel.getEmail().equalsIgnoreCase(emailAddress))){
        userModel.setEmail(emailAddress);
        updateAdUser(userModel);
      }
      // A record marked "T" is set back to "F" because the user passed the membership check.
      if("T".equals(userModel.getDead())) {
        userModel.setDead("F");
        updateAdUser(userModel);
      }
    }
    // Rights and roles are set on the model after saving, so they are returned with it but not
    // written by the insert or update above.
    setRightsOnModel(userModel,winPAGroupsMemberships);
    setRolesOnModel(userModel,winPAGroupsMemberships);
    winPAGroupsMemberships.setUserModel(userModel);
    return winPAGroupsMemberships;
  }

  /**
   * Removes the caller's authentication and calls authenticateTechnicalUser before the write; the
   * finally block restores the saved authentication even when the DAO throws.
   */
  private void updateAdUser(UserModel userModel) throws DaoException {
    Authentication tempAuth=SecurityContextHolder.getContext().getAuthentication();
    SecurityContextHolder.getContext().setAuthentication(null);
    try {
      securityService.authenticateTechnicalUser();
      userService.update(userModel);
    } finally {
      SecurityContextHolder.getContext().setAuthentication(tempAuth);
    }
  }

  private void insertAdUser(UserModel userModel) throws DaoException {
    Authentication tempAuth=SecurityContextHolder.getContext().getAuthentication();
    SecurityContextHolder.getContext().setAuthentication(null);
    try {
      securityService.authenticateTechnicalUser();
      userService.insert(userModel);
    } finally {
      SecurityContextHolder.getContext().setAuthentication(tempAuth);
    }
  }

  /**
   * Stores each flag as the string "true" or "false".
   */
  private void setRightsOnModel(UserModel userModel, WinPAGroupsMemberships winPAGroupsMemberships) {
    userModel.setAdmin(Boolean.toString(winPAGroupsMemberships.admin));
    userModel.setCenter(Boolean.toString(winPAGroupsMemberships.main));
    userModel.setIktDelete(Boolean.toString(winPAGroupsMemberships.delete));
    userModel.setIktLimited(Boolean.toString(winPAGroupsMemberships.limited));
    userModel.setIktModify(Boolean.toString(winPAGroupsMemberships.modify));
  }

  /**
   * Exact, case-insensitive names: ["WINPA_Admin", "other"] sets only admin. A limited group sets
   * both the limited and roleLimited flags.
   */
  private WinPAGroupsMemberships setPermissions(List<String> param) {
    log.info("Set permissions by ldap.");
    WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
    for (String groupName : param) {
      if (groupName.equalsIgnoreCase(ADMIN)) {
        permission.setAdmin(true);
      }
      if (groupName.equalsIgnoreCase(USER)) {
        permission.setUser(true);
      }
      if (groupName.equalsIgnoreCase(LIMITED)) {
        permission.setLimited(true);
        permission.setRoleLimited(true);
      }
      if (groupName.equalsIgnoreCase(PRIVATE)) {
        permission.setRolePrivate(true);
      }
      if (groupName.equalsIgnoreCase(JEGYZEK)) {
        permission.setRoleJegyzek(true);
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
   * Substring test on the lowercased output, so any group whose name contains a configured name
   * also sets that flag.
   */
  private WinPAGroupsMemberships setPermissions(StringBuilder param) {
    log.info("Set permissions by cmd.");
    WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
    String inputString = param.toString();
    String inputStringLC = inputString.toLowerCase();

    if (inputStringLC.contains(ADMIN.toLowerCase())) {
      permission.setAdmin(true);
    }
    if (inputStringLC.contains(USER.toLowerCase())) {
      permission.setUser(true);
    }
    if (inputStringLC.contains(LIMITED.toLowerCase())) {
      permission.setLimited(true);
      permission.setRoleLimited(true);
    }
    if (inputStringLC.contains(PRIVATE.toLowerCase())) {
      permission.setRolePrivate(true);
    }
    if (inputStringLC.contains(JEGYZEK.toLowerCase())) {
      permission.setRoleJegyzek(true);
    }
    if (inputStringLC.contains(DELETE.toLowerCase())) {
      permission.setDelete(true);
    }
    if (inputStringLC.contains(MODIFY.toLowerCase())) {
      permission.setModify(true);
    }
    if (inputStringLC.contains(MAIN.toLowerCase())) {
      permission.setMain(true);
    }
    log.debug("Permissions: {}", permission);
    return permission;
  }

  /**
   * Matching relies on SimpleGrantedAuthority equality, so only entries of that type with the same
   * role string count. Unlike the group paths, ROLE_LIMITED and ROLE_IKT_LIMITED set roleLimited
   * and limited separately.
   */
  private WinPAGroupsMemberships setPermissions(Collection<? extends GrantedAuthority> authorities) {
    log.info("Set permissions by granted authorities.");
    WinPAGroupsMemberships permission = new WinPAGroupsMemberships();
    permission.setAdmin(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_ADMIN.getAuthority())));
    permission.setUser(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_USER.getAuthority())));
    permission.setRoleLimited(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_LIMITED.getAuthority())));
    permission.setRolePrivate(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_PRIVATE.getAuthority())));
    permission.setRoleJegyzek(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_JEGYZEK.getAuthority())));
    permission.setLimited(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_LIMITED.getAuthority())));
    permission.setDelete(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_DELETE.getAuthority())));
    permission.setModify(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_IKT_MODIFY.getAuthority())));
    permission.setMain(authorities.contains(new SimpleGrantedAuthority(Role.ROLE_CENTER.getAuthority())));
    return permission;
  }

  /**
   * Each flag adds or removes its role, so roles the stored record held but the groups no longer
   * grant are dropped; main maps to ROLE_CENTER.
   */
  private void setRolesOnModel(UserModel userModel, WinPAGroupsMemberships winPAGroupsMemberships) {
    if (winPAGroupsMemberships.isAdmin())
      userModel.getRoles().add(Role.ROLE_ADMIN);
    else
      userModel.getRoles().remove(Role.ROLE_ADMIN);
    if (winPAGroupsMemberships.isUser())
      userModel.getRoles().add(Role.ROLE_USER);
    else
      userModel.getRoles().remove(Role.ROLE_USER);
    if (winPAGroupsMemberships.isRoleLimited())
      userModel.getRoles().add(Role.ROLE_LIMITED);
    else
      userModel.getRoles().remove(Role.ROLE_LIMITED);
    if (winPAGroupsMemberships.isRolePrivate())
      userModel.getRoles().add(Role.ROLE_PRIVATE);
    else
      userModel.getRoles().remove(Role.ROLE_PRIVATE);
    if (winPAGroupsMemberships.isRoleJegyzek())
      userModel.getRoles().add(Role.ROLE_JEGYZEK);
    else
      userModel.getRoles().remove(Role.ROLE_JEGYZEK);
    if (winPAGroupsMemberships.isDelete())
      userModel.getRoles().add(Role.ROLE_IKT_DELETE);
    else
      userModel.getRoles().remove(Role.ROLE_IKT_DELETE);
    if (winPAGroupsMemberships.isModify())
      userModel.getRoles().add(Role.ROLE_IKT_MODIFY);
    else
      userModel.getRoles().remove(Role.ROLE_IKT_MODIFY);
    if (winPAGroupsMemberships.isLimited())
      userModel.getRoles().add(Role.ROLE_IKT_LIMITED);
    else
      userModel.getRoles().remove(Role.ROLE_IKT_LIMITED);
    if (winPAGroupsMemberships.isMain())
      userModel.getRoles().add(Role.ROLE_CENTER);
    else
      userModel.getRoles().remove(Role.ROLE_CENTER);
  }
}
