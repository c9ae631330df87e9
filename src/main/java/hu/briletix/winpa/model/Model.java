/*
 * Base record for the models here: id, timestamp, soft-delete flag and owning user id, with
 * Lombok-generated accessors, equality and toString.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class Model {
    Integer id;
    Date stamp;
    /**
     * New records start live, matching the mappers' dead = 'F' filters.
     */
    String dead = "F";
    Integer idUser;

    @JsonIgnore
    public boolean isIdUserGenerated() {
        return false;
    }

    @JsonIgnore
    public boolean hasIdUserField() {
        return true;
    }
}
