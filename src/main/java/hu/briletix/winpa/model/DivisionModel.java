/*
 * Lombok data bean with length-limited kod and nev; equality also compares Model fields.
 */
package hu.briletix.winpa.model;

import jakarta.validation.constraints.Size;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DivisionModel extends Model {
    /**
     * Defaults to the time the instance is created.
     */
    private Date createdon = new Date();
    @Size(max = 20, message = "A költségosztály kód maximális hossza {max} karakter lehet.")
    private String kod;
    @Size(max = 100, message = "A megnevezés maximális hossza {max} karakter lehet.")
    private String nev;
}
