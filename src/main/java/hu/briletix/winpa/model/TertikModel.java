/*
 * Validated Lombok data class whose equals, hashCode and toString include Model's fields; three
 * text fields carry length limits.
 */
package hu.briletix.winpa.model;

import jakarta.validation.constraints.Size;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class TertikModel extends Model
{
	Date datumVissza;
	Date datumAtvet;
	Integer idFranking;
	@Size(max = 250, message = "A megjegyzés maximális hossza {max} karakter lehet.")
	String megjegyzes;
	Integer kezbesitve;
	Integer visszakuldesOka;

	/**
	 * Separate from the Integer fields that share the base name; Lombok keeps the dollar sign in
	 * accessors, giving getKezbesitve$().
	 */
	String kezbesitve$;
	String visszakuldesOka$;

	@Size(max = 254, message = "Az átvevő név maximális hossza {max} karakter lehet.")
	String atvevoNev;
	@Size(max = 254, message = "Az értesítés időpontok maximális hossza {max} karakter lehet.")
	String ertesitesIdopontok;
}
