package hu.briletix.winpa.model;

import jakarta.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A book: the postal agreement its items are sent under (looked up in the licence by number and
 * id), its name and the sender e-mail printed on the forms.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BookModel extends Model {
    String name1;
    @Size(max = 16, message = "A megállapodásszám maximális hossza {max} karakter lehet.")
    String xmlMegallapodasszam;
    @Size(max = 10, message = "Az megállapodás számának maximális hossza {max} karakter lehet.")
    String idMegallapodas;
    @Size(max = 200, message = "A feladó emailcím maximális hossza {max} karakter lehet.")
    String feladoEmail;
}
