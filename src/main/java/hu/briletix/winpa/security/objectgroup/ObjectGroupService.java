/*
 * Reads and maintains named object groups, each a list of table/record members, on top of
 * ObjectGroupMapper. A group exists only while it has member rows: getObjectGroup returns null for
 * an empty result, and rename relies on that to test existence. Writes run in a transaction,
 * require ADMIN and log the acting user taken from SecurityService. Set replaces the whole member
 * list, rename updates the ACL references and then the group rows, and delete removes the ACL
 * references and then the group rows.
 */
package hu.briletix.winpa.security.objectgroup;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.json.JsonMapper;

import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.businesslogic.validator.ValidationException;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class ObjectGroupService {
    /**
     * Pretty-printing writer used only to dump the saved group into the log.
     */
    private final ObjectWriter jsonWriter = JsonMapper.builder().build().writerWithDefaultPrettyPrinter();
    @Autowired ObjectGroupMapper objectGroupMapper;
    @Autowired SecurityService securityService;

    public ObjectGroupDto getObjectGroup(String groupName) {
        var result = new ObjectGroupDto();
        result.setObjects(objectGroupMapper.getObjectGroup(groupName));
        result.setName(groupName);
        // Example: a name with no rows yields null, so a group saved with an empty object list
        // reads back as nonexistent.
        return result.getObjects().isEmpty() ? null : result;
    }

    public ArrayList<String> getObjectGroupNames() {
        return objectGroupMapper.listObjectGroups();
    }

    @Transactional
    @PreAuthorize("hasRole('ADMIN')")
    public void setObjectGroup(ObjectGroupSetRequest request) throws ValidationException, JsonProcessingException {
        // The name may come from the request, from its objectGroup, or from both, and only the
        // case where both are missing is rejected here; request.getObjectGroup() must be non-null.
        if (request.getName() == null && request.getObjectGroup().getName() == null) {
            throw new NoSuchElementException("Hiányzó csoport név (null)");
        }
        // Example: name "A" with objectGroup name null sets the DTO name to "A", while "A" with
        // "B" fails validation.
        if (request.getObjectGroup().getName() == null) {
            request.getObjectGroup().setName(request.getName());
        } else if (request.getName() == null) {
            request.setName(request.getObjectGroup().getName());
        } else if (!request.getName().equals(request.getObjectGroup().getName())) {
            throw new ValidationException("A csoport név (" + request.getName() + ") nem egyezik (" + request.getObjectGroup().getName() + ").");
        }

        // Deleting and then inserting replaces the member list; a runtime exception from any
        // insert rolls back the delete too.
        objectGroupMapper.removeObjectGroup(request.getName());
        request.getObjectGroup().getObjects().forEach(member -> objectGroupMapper.insertObjectGroupMember(request.getObjectGroup().getName(), member));

        log.info("ACL: objectGroup set by {}:\n{}", securityService.getCurrentUserName(), jsonWriter.writeValueAsString(request.getObjectGroup()));
    }

    @Transactional
    @PreAuthorize("hasRole('ADMIN')")
    public void renameObjectGroup(ObjectGroupSetRequest request) throws ValidationException {
        var oldObjectGroup = getObjectGroup(request.getName());
        if (oldObjectGroup == null) {
            throw new NoSuchElementException("A csoport (" + request.getName() + ") nem létezik.");
        }
        // The target name must have no members yet, otherwise the two groups would merge into one.
        var newObjectGroup = getObjectGroup(request.getObjectGroup().getName());
        if (newObjectGroup != null) {
            throw new ValidationException("A csoport (" + request.getObjectGroup().getName() + ") már létezik.");
        }
        objectGroupMapper.renameObjectGroupOnAcls(request.getName(), request.getObjectGroup().getName());
        objectGroupMapper.renameObjectGroup(request.getName(), request.getObjectGroup().getName());
        log.info("ACL: '{}' objectGroup renamed to '{}' by {}", request.getName(), request.getObjectGroup().getName(), securityService.getCurrentUserName());
    }

    @Transactional
    @PreAuthorize("hasRole('ADMIN')")
    public void deleteObjectGroup(String groupName) {
        objectGroupMapper.removeAclsForGroup(groupName);
        objectGroupMapper.removeObjectGroup(groupName);
        log.info("ACL: '{}' objectGroup deleted by {}", groupName, securityService.getCurrentUserName());
    }
}
