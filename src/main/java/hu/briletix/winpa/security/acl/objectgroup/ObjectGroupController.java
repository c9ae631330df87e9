/*
 * Exposes object-group administration as POST endpoints, each passing its request body to
 * ObjectGroupService and wrapping the outcome in a Response. The list and get handlers have no
 * method-level role check, while set, delete and rename require the ADMIN role before the service
 * is reached. Every handler catches any exception and passes it to ResponseHelper, which turns the
 * same Response into an error response and returns a LogMessage. The handler logs that LogMessage
 * and still returns the Response, so a failure comes back as a returned body rather than a thrown
 * exception.
 */
package hu.briletix.winpa.security.acl.objectgroup;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.system.LogMessage;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/public/security/object_group")
@AllArgsConstructor
public class ObjectGroupController {

    private static final Logger log =
            LoggerFactory.getLogger(ObjectGroupController.class);

    private final ObjectGroupService objectGroupService;
    private final ResponseHelper responseHelper;

    @PostMapping("list")
    public Response list() {
        Response response = new hu.briletix.winpa.messages.Response();
        try {
            // The payload is the sorted list of distinct group names from the mapper, or an empty
            // list when no groups exist.
            response.setObject(objectGroupService.getObjectGroupNames());
        } catch (Exception e) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("ACL csoportok lekérdezése sikertelen.", response, e);
            // The throwable passed to the logger is the exception's cause, not the caught
            // exception itself.
            log.error(logMessage.toString(), e.getCause());
        }
        return response;
    }

    @PostMapping("get")
    public Response get(@RequestBody ObjectGroupRequest request) {
        Response response = new hu.briletix.winpa.messages.Response();
        try {
            // The service returns null for a name with no member rows, so an unknown group yields
            // a successful Response with a null object.
            response.setObject(objectGroupService.getObjectGroup(request.getName()));
        } catch (Exception e) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("ACL csoport lekérdezése sikertelen.", response, e);
            log.error(logMessage.toString(), e.getCause());
        }
        return response;
    }

    @PostMapping("set")
    @PreAuthorize("hasRole('ADMIN')")
    public Response set(@RequestBody ObjectGroupSetRequest request) {
        Response response = new hu.briletix.winpa.messages.Response();
        try {
            // On success no object is set, so the Response carries only its default state.
            objectGroupService.setObjectGroup(request);
        } catch (Exception e) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("ACL csoportok beállítása/módosítása sikertelen.", response, e);
            log.error(logMessage.toString(), e.getCause());
        }
        return response;
    }

    @PostMapping("delete")
    @PreAuthorize("hasRole('ADMIN')")
    public Response delete(@RequestBody ObjectGroupRequest request) {
        Response response = new hu.briletix.winpa.messages.Response();
        try {
            // A name with no rows is not an error here, because the service deletes without first
            // checking that the group exists.
            objectGroupService.deleteObjectGroup(request.getName());
        } catch (Exception e) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("ACL csoport törlése sikertelen.", response, e);
            log.error(logMessage.toString(), e.getCause());
        }
        return response;
    }

    @PostMapping("rename")
    @PreAuthorize("hasRole('ADMIN')")
    public Response rename(@RequestBody ObjectGroupSetRequest request) {
        Response response = new hu.briletix.winpa.messages.Response();
        try {
            // The request's own name is the current group name, and the nested objectGroup's name
            // is the new one.
            objectGroupService.renameObjectGroup(request);
        } catch (Exception e) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("ACL csoport átnevezése sikertelen.", response, e);
            log.error(logMessage.toString(), e.getCause());
        }
        return response;
    }

}
