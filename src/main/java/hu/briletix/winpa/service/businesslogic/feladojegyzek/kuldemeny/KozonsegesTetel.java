/*
 * Item whose own fields are all strings with Lombok accessors, serialized by Jackson alongside the
 * inherited recipient address and franking link.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality also compares inherited fields, and null or empty values are left out when written.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(Include.NON_EMPTY)
public class KozonsegesTetel extends EfjKuldemeny {
	private String sorszam;
	private String alapszolg;

	private String cimzettIrsz;

	private String viszonylat;

	private String cimzettOrszagkod;

	private String suly;

	private String darab;

	private String kulonszolgok;

	private String vakokIrasa;

	private String meret;

	private String dij;
	private String gepreAlkalmassag;

	public void validateLengths() {}
}
