/*
 * Holds a permit number and a document name tied to a franking id, each limited to 100 characters
 * by Bean Validation.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import jakarta.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality, hash code and the string form also cover the fields inherited from Model.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
@JsonIgnoreProperties(value = {"id", "stamp", "dead", "id_user", "id_franking"})
@JsonPropertyOrder({"engedelySzama", "dokNev"})
public class VamaruDokumentumModel extends Model {
    Integer idFranking;

    @Size(max = 100, message = "Az engedélyszám maximális hossza {max} karakter lehet.")
    String engedelySzama;

    @Size(max = 100, message = "A dokumentum név maximális hossza {max} karakter lehet.")
    String dokNev;
}
