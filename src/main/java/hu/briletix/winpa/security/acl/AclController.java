/*
 * Exposes four admin-only POST endpoints that read, replace, grant or revoke a user's group
 * privileges by passing the request to AclService. Each handler wraps the service call in a fresh
 * Response. On any exception the response is marked STATUS_ERROR, carries the exception message
 * and the failure is logged, so the error goes back to the client inside the response body rather
 * than escaping the handler.
 */
package hu.briletix.winpa.security.acl;

import hu.briletix.winpa.messages.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/public/security/acl")
public class AclController {

  private static final Logger log = LoggerFactory.getLogger(AclController.class);

  @Autowired
  AclService aclService;

  /**
   * Puts the user's group-to-privileges map, as built by the service, into the response object.
   */
  @PostMapping(path = "get")
  @PreAuthorize("hasRole('ADMIN')")
  public Response get(@RequestBody UserAclPrivilegesRequest request) {
    Response response = new Response();
    try {
      response.setObject(aclService.getUserAclPrivileges(request.getIdUser()));
    } catch (Exception e) {
      response.setStatus(Response.STATUS_ERROR);
      response.addError(e.getMessage());
      log.error(e.getMessage(), e.getCause());
    }
    return response;
  }

  /**
   * Replaces the user's whole privilege set with the map inside the DTO, so an empty map leaves
   * the user with no privileges at all.
   */
  @PostMapping(path = "set")
  @PreAuthorize("hasRole('ADMIN')")
  public Response set(@RequestBody SetUserAclPrivilegesRequest request) {
    Response response = new Response();
    try {
      aclService.updateUserAclPrivileges(request.getUserAclPrivilegesDto());
    } catch (Exception e) {
      response.setStatus(Response.STATUS_ERROR);
      response.addError(e.getMessage());
      log.error(e.getMessage(), e.getCause());
    }
    return response;
  }

  /**
   * Revokes exactly one privilege of one group for one user.
   */
  @PostMapping(path = "removePrivilege")
  @PreAuthorize("hasRole('ADMIN')")
  public Response removePrivilege(@RequestBody UserAclPrivilegeRequest request) {
    Response response = new Response();
    try {
      aclService.removeAclPrivilege(request);
    } catch (Exception e) {
      response.setStatus(Response.STATUS_ERROR);
      response.addError(e.getMessage());
      log.error(e.getMessage(), e.getCause());
    }
    return response;
  }

  /**
   * Grants exactly one privilege of one group for one user.
   */
  @PostMapping(path = "addPrivilege")
  @PreAuthorize("hasRole('ADMIN')")
  public Response addPrivilege(@RequestBody UserAclPrivilegeRequest request) {
    Response response = new Response();
    try {
      aclService.addAclPrivilege(request);
    } catch (Exception e) {
      response.setStatus(Response.STATUS_ERROR);
      response.addError(e.getMessage());
      log.error(e.getMessage(), e.getCause());
    }
    return response;
  }
}
