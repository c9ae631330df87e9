/*
 * Exposes object-group maintenance as POST endpoints that delegate to ObjectGroupService and
 * always answer with a Response body. Each handler catches any exception, sets the status to
 * "ERROR", adds the exception message and logs it, so a failure comes back inside the body rather
 * than as an HTTP error status. Listing and reading have no role check here. Set, delete and
 * rename require the ADMIN role, which the service methods demand as well.
 */
package hu.briletix.winpa.security.objectgroup;

import hu.briletix.winpa.messages.Response;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping(path = "api/public/security/object_group")
public class ObjectGroupController {
    @Autowired ObjectGroupService objectGroupService;

    @PostMapping(value = "list")
    public Response list() {
        var response = new Response();
        try {
            // Returns only the group names, without their members.
            response.setObject(objectGroupService.getObjectGroupNames());
        } catch (Exception e) {
            response.setStatus("ERROR");
            response.addError(e.getMessage());
            log.error(e.getMessage(), e.getCause());
        }
        return response;
    }

    @PostMapping(value = "get")
    public Response get(@RequestBody ObjectGroupRequest request) {
        var response = new Response();
        try {
            // The object is null when the name has no member rows, because the service treats an
            // empty group as absent.
            response.setObject(objectGroupService.getObjectGroup(request.getName()));
        } catch (Exception e) {
            response.setStatus("ERROR");
            response.addError(e.getMessage());
            log.error(e.getMessage(), e.getCause());
        }
        return response;
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping(value = "set")
    public Response set(@RequestBody ObjectGroupSetRequest request) {
        var response = new Response();
        try {
            // The service reconciles the request name with the objectGroup name, then replaces
            // every member of the group.
            objectGroupService.setObjectGroup(request);
        } catch (Exception e) {
            response.setStatus("ERROR");
            response.addError(e.getMessage());
            log.error(e.getMessage(), e.getCause());
        }
        return response;
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping(value = "delete")
    public Response delete(@RequestBody ObjectGroupRequest request) {
        var response = new Response();
        try {
            // Removes the ACL entries that refer to the group as well as the group rows.
            objectGroupService.deleteObjectGroup(request.getName());
        } catch (Exception e) {
            response.setStatus("ERROR");
            response.addError(e.getMessage());
            log.error(e.getMessage(), e.getCause());
        }
        return response;
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping(value = "rename")
    public Response rename(@RequestBody ObjectGroupSetRequest request) {
        var response = new Response();
        try {
            // The request name is the current group name and objectGroup.name is the new one; this
            // fails when the old group has no members or the new name already has some.
            objectGroupService.renameObjectGroup(request);
        } catch (Exception e) {
            response.setStatus("ERROR");
            response.addError(e.getMessage());
            log.error(e.getMessage(), e.getCause());
        }
        return response;
    }
}
