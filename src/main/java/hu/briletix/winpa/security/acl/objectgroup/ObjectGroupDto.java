package hu.briletix.winpa.security.acl.objectgroup;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An ACL object group: its name and its members (records of tables).
 */
@Data
@NoArgsConstructor
public class ObjectGroupDto {

    /**
     * Bean validation rejects null, empty and whitespace-only names with this message.
     */
    @NotBlank(message = "A csoport neve nem lehet üres.")
    private String name;

    private ArrayList<ObjectGroupMember> objects = new ArrayList<>();
}
