/*
 * Lombok data bean extending Model, with Bean Validation limits on its text fields and counters.
 * Jackson leaves the timestamp and counters out of JSON. Equality also compares the fields
 * inherited from Model.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DepartModel extends Model {
    @JsonIgnore
    Date createon = new Date();
    @Size(max = 20, message = "A költséghely kód maximális hossza {max} karakter lehet.")
    String kod;
    @NotNull
    Integer division;
    Integer book;

    @Min(1)
    @Max(999999999)
    @JsonIgnore
    Integer lastragszam;
    @Min(1)
    @Max(999999999)
    @JsonIgnore
    Integer lastiktatoszam;
    @Min(1)
    @Max(999999999)
    @JsonIgnore
    Integer lastrlragszam;
    @Min(1)
    @Max(999999999)
    @JsonIgnore
    Integer lastkrragszam;
    @Min(1)
    @Max(999999999)
    @JsonIgnore
    Integer lastrbragszam;
    @Min(1)
    @Max(999999999)
    @JsonIgnore
    Integer lastelragszam;
    @Min(1)
    @Max(999999999)
    @JsonIgnore
    Integer lastrrragszam;

    @Size(max = 20, message = "Az előtag maximális hossza {max} karakter lehet.")
    String lettercountPrefix;
    @Size(max = 100, message = "A megnevezés maximális hossza {max} karakter lehet.")
    String nev;
    @Size(max = 16, message = "A megállapodásszám maximális hossza {max} karakter lehet.")
    String megallapodasszam;
}
