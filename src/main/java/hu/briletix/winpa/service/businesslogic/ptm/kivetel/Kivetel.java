/*
 * Holds a Feltetel of tipus, hely, suly, szolgaltatas and spel values and a Megoldas of mit, mire
 * and uzenet strings. It also keeps an aktiv flag and a Portfolio back-reference that JSON binding
 * skips.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kivetel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class Kivetel {

	@Getter
	@JsonIgnore
	Portfolio portfolio;
	@Getter
	Boolean aktiv = true;
	@Getter
	private Feltetel feltetel;
	@Getter
	private Megoldas megoldas;
	
	@JsonIgnore
	public void setPortfolio(Portfolio portfolio) {
		this.portfolio = portfolio;
	}
	
	public void setAktiv(Boolean aktiv) {
		this.aktiv = aktiv;
	}
	
	public void setFeltetel(Feltetel feltetel) {
		this.feltetel = feltetel;
	}
	
	public void setMegoldas(Megoldas megoldas) {
		this.megoldas = megoldas;
	}

	@Data
	public static class Feltetel {
		private String tipus;
		private String hely;
		/**
		 * A primitive int, so an unset weight reads as 0, not null.
		 */
		private int suly;
		private String szolgaltatas;
		private String spel;		
	}
	
	@Data
	public static class Megoldas {
		private String mit;
		private String mire;
		private String uzenet;
	}
}
