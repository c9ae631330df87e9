/*
 * Private system endpoints under /api/private/system cover liveness, shutdown, session handling,
 * version lookup, the current user, update status and the role list. Each one delegates to a
 * single injected service or mapper. getUpdatesStatus is the only handler that catches exceptions
 * into the Response envelope, while version and user declare checked exceptions and let them
 * propagate out of the controller.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Request;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.TextResponse;
import hu.briletix.winpa.model.RoleMapper;
import hu.briletix.winpa.model.RoleModel;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.user.UserService;
import hu.briletix.winpa.service.api.ApiService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.updater.UpdaterService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/system")
public class SystemController {

  private static final Logger log = LoggerFactory.getLogger(SystemController.class);

  @Autowired
  ApiService apiService;

  @Autowired
  SecurityService securityService;

  @Autowired
  UserService userService;

  @Autowired
  UpdaterService updaterService;
  
  @Autowired
  RoleMapper roleMapper;
  
  @Autowired
  ResponseHelper responseHelper;

  @PostMapping("alive")
  public Response alive() {
    // An empty Response is enough here, because reaching this handler at all is the liveness
    // answer.
    return new Response();
  }

  @PostMapping("shutdown")
  public void shutDown() {
    apiService.shutDown();
  }

  @PostMapping("session/start")
  public TextResponse startSession() {
    return new TextResponse(apiService.startSession());
  }

  @PostMapping("session/end")
  public Response endSession(@RequestBody(required = false) String sessionId) {
    apiService.endSession(sessionId);
    return new Response();
  }

  @PostMapping("version")
  public TextResponse getVersion(@RequestBody Request request) throws Exception {
    // The request object is cast to Integer, so an object of any other type fails here with a
    // ClassCastException before the service is called.
    return new TextResponse(apiService.getVersion( (Integer)request.getObject() ));
  }

  @PostMapping("error")
  public TextResponse error() {
    TextResponse response = new TextResponse("Jönnek a hibák...");
    response.setStatus(Response.STATUS_ERROR);
    response.getErrors().add("Hiba egy.");
    LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám típus lekérdezés sikertelen.", response, null);
    log.error(logMessage.toString());

    response.getErrors().add("Hiba kettő.");
    logMessage = responseHelper.setupLogMessageAndErrorResponse("Ragszám típus lekérdezés sikertelen.", response, null);
    log.error(logMessage.toString());
    return response;
  }

  @PostMapping("user")
  public UserModel user() throws DaoException {
    // Looks up the full user record by the id that SecurityService reports for the current caller.
    // A DaoException from the lookup propagates.
    return userService.findById(securityService.getCurrentUserId());
  }

  @PostMapping("updates/status")
  public Response getUpdatesStatus() {
    Response response = new Response();
    try {
      response.setObject(updaterService.getStatus());
    } catch (Exception ex) {
      LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Frissítés lekérdezése sikertelen.", response, ex);
      log.error(logMessage.toString(), ex);
    }
    return response;
  }

  @PostMapping("roles")
  public List<RoleModel> getRoleList() {
    return roleMapper.getList();
  }
}
