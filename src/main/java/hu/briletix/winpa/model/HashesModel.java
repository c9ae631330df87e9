package hu.briletix.winpa.model;

import jakarta.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One imported file: its name and the SHA-512 hash (128 hex characters) of its content, used to
 * refuse loading the same file twice.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HashesModel extends Model {
    String name;
    /**
     * 128 holds a SHA-512 hex digest exactly; null passes this check.
     */
    @Size(max = 128)
    String sha512Hash;
}
