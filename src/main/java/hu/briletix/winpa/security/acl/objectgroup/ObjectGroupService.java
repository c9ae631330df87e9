/*
 * Reads and maintains named object groups through ObjectGroupMapper, checking each group with the
 * bean Validator before any write. Writes run in a transaction and require ADMIN. setObjectGroup
 * replaces a group's members outright. renameObjectGroup moves both the ACL rows and the group
 * rows to the new name. deleteObjectGroup removes the ACL rows and then the group. Every write is
 * logged with the current user name taken from SecurityService.
 */
package hu.briletix.winpa.security.acl.objectgroup;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.json.JsonMapper;

import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.businesslogic.validator.ValidationException;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
@Service
public class ObjectGroupService {

    private static final Logger log =
            LoggerFactory.getLogger(ObjectGroupService.class);
    /**
     * Pretty-printing writer used only to dump the stored group into the audit log line in
     * setObjectGroup.
     */
    private final ObjectWriter jsonWriter =
            JsonMapper.builder().build().writerWithDefaultPrettyPrinter();

    private final ObjectGroupMapper objectGroupMapper;
    private final SecurityService securityService;
    private final Validator validator;

    /**
     * A group exists only through its member rows, so an empty result returns null, and a group
     * with zero members cannot be told apart from a missing one.
     */
    public ObjectGroupDto getObjectGroup(String objectGroupName) {
        ObjectGroupDto result = new ObjectGroupDto();
        result.setObjects(objectGroupMapper.getObjectGroup(objectGroupName));
        result.setName(objectGroupName);
        return result.getObjects().isEmpty() ? null : result;
    }

    public ArrayList<String> getObjectGroupNames() {
        return objectGroupMapper.listObjectGroups();
    }

    @PreAuthorize("hasRole('ADMIN')")
    @Transactional
    public void setObjectGroup(ObjectGroupSetRequest request) throws JsonProcessingException, ValidationException {
        // request.getObjectGroup() must be non-null, because this check already dereferences it.
        // Only one of the two names is required.
        if(request.getName() == null && request.getObjectGroup().getName() == null) {
            throw new NoSuchElementException("Hiányzó csoport név (null)");
        }

        // Name reconciliation: with name "A" and nested name null, both become "A"; with "A" and
        // "B" a ValidationException is thrown; with both set to "A" nothing changes.
        if(request.getObjectGroup().getName() == null ){
            request.getObjectGroup().setName(request.getName());
        } else if(request.getName() == null ){
            request.setName(request.getObjectGroup().getName());
        } else if(!request.getName().equals(request.getObjectGroup().getName())) {
            throw new ValidationException("A csoport név ("+request.getName()+") nem egyezik ("+request.getObjectGroup().getName()+").");
        }
        validateObjectGroup(request.getObjectGroup());

        // Existing rows are cleared before the new ones are inserted, giving replace semantics.
        // Because of @Transactional, a failed insert rolls back the delete as well. ACL rows for
        // the name are left untouched.
        objectGroupMapper.removeObjectGroup(request.getName());
        // With an empty objects list the group ends up with no rows, and getObjectGroup will then
        // report it as missing.
        request.getObjectGroup().getObjects().forEach(objectGroupMember -> {
            objectGroupMapper.insertObjectGroupMember(request.getObjectGroup().getName(), objectGroupMember);
        });
        log.info("ACL: csoport beállítása {} felhasználó által: '{}'\n{}",
                securityService.getCurrentUserName(),
                request.getObjectGroup().getName(),
                jsonWriter.writeValueAsString(request.getObjectGroup()));
    }

    @PreAuthorize("hasRole('ADMIN')")
    @Transactional
    public void renameObjectGroup(ObjectGroupSetRequest request) throws ValidationException {

        // The old name must have at least one member row, or NoSuchElementException is thrown.
        ObjectGroupDto oldObjectGroup = getObjectGroup(request.getName());
        if(oldObjectGroup == null) {
            throw new NoSuchElementException("A csoport ("+request.getName()+") nem létezik.");
        }
        // The new name must not already have member rows, so renaming cannot merge into an
        // existing group.
        ObjectGroupDto newObjectGroup = getObjectGroup(request.getObjectGroup().getName());
        if(newObjectGroup != null) {
            throw new ValidationException("A csoport ("+request.getObjectGroup().getName()+") már létezik.");
        }
        // Members in the nested group are validated, but only its name is written; the stored
        // members keep their existing rows.
        validateObjectGroup(request.getObjectGroup());

        // ACL references are renamed along with the group rows inside the same transaction, so
        // they keep pointing at the group.
        objectGroupMapper.renameObjectGroupOnAcls(request.getName(), request.getObjectGroup().getName());
        objectGroupMapper.renameObjectGroup(request.getName(), request.getObjectGroup().getName());
        log.info("ACL: '{}' csoport név változtatás => '{}' {} felhasználó által",
                request.getName(),
                request.getObjectGroup().getName(),
                securityService.getCurrentUserName());
    }

    @PreAuthorize("hasRole('ADMIN')")
    @Transactional
    public void deleteObjectGroup(String objectGroupName) {
        // ACL rows go first so that none are left referring to a group name that no longer has
        // rows.
        objectGroupMapper.removeAclsForGroup(objectGroupName);
        objectGroupMapper.removeObjectGroup(objectGroupName);
        log.info("ACL: '{}' csoport torlése {} felhasználó által", objectGroupName, securityService.getCurrentUserName());
    }

    private void validateObjectGroup(ObjectGroupDto objectGroup) throws ValidationException {
        Set<ConstraintViolation<ObjectGroupDto>> constraints = validator.validate(objectGroup);
        if (!constraints.isEmpty()) {
            // All violation messages are joined with single spaces in the set's iteration order,
            // so their order is not fixed.
            throw new ValidationException(constraints.stream().map(ConstraintViolation::getMessage).collect(Collectors.joining(" ")));
        }
    }
}
