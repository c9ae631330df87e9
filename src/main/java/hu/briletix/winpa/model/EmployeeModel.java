package hu.briletix.winpa.model;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An employee belongs to one department (depart.id); deleting the department deletes its
 * employees.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EmployeeModel extends Model {
    String name;
    /**
     * Only rejects null; whether the department exists is not checked here.
     */
    @NotNull
    Integer department;
}
