/*
 * Models a postal tracking number (ragszám) as its parts (type, serial number, check digit (CDV),
 * post-office and recipient postcodes, customer code, shipment id and cash-on-delivery amount) and
 * converts between those parts and the full string. The type drives everything: it sets the
 * serial's padded length, the check-digit algorithm, the regex used by setFromString and the mask
 * used by getFormattedString. setSorszam recomputes cdv from the serial, so the type must be set
 * before the serial, and any explicit setCdv must come after it. Type groups are picked by
 * substring tests on comma-separated code lists.
 */
package hu.briletix.winpa.service.businesslogic.ragszam;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

import javax.swing.text.MaskFormatter;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Ragszam {

	/**
	 * Customer-code types. calculateCdv and getAsString use this constant, while setFromString
	 * repeats the same codes in its own literal.
	 */
	public static final String UGYFELKODOS_RAGSZAM_TIPUSOK = "PN,PA,PB,PC,PK,PI";
	private RagszamType type;
	private Integer sorszam;
	private Integer cdv;
	private String postaIrsz;
	private String ugyfelkod;
	private String szallitmanyAzonosito;
	private String cimzettIrsz;
	private Float arufizetesOsszege;
	private String keyName;

	/**
	 * Pads the serial with zeros to the type's length and picks an algorithm by type code. Returns
	 * null when the code is in none of the lists. Type and serial must be non-null, and the padded
	 * string must be at least as long as the chosen algorithm reads (7, 8 or 9 digits), otherwise
	 * charAt throws.
	 */
	public Integer calculateCdv() {
		String sorszamStr = StringUtils.leftPad(Integer.toString(getSorszam()), type.getLength(), "0");
		Integer calculatedCdv = null;
		if ("RR,VV,UA".contains(type.getCode())) {
			calculatedCdv = cdv8(sorszamStr);

		}
		else if ("RL,EL,TRL,KA,RB".contains(type.getCode())) {
			calculatedCdv = cdv9(sorszamStr);
		}
		else if (UGYFELKODOS_RAGSZAM_TIPUSOK.contains(type.getCode())) {
			calculatedCdv = cdv7(sorszamStr);
		}
		else if ("CC,CP".contains(type.getCode())) {
			calculatedCdv = cdv8(sorszamStr);
		}
		return calculatedCdv;
	}

	/**
	 * Weights digits at even indices by 3 and odd indices by 1 over the first seven digits and
	 * takes the sum mod 10. Example "1234567": 2+4+6=12, 3*(1+3+5+7)=48, 60 mod 10 = 0.
	 */
	private Integer cdv7(String sorszamStr) {
		Integer cdv = Character.getNumericValue(sorszamStr.charAt(1))
				+ Character.getNumericValue(sorszamStr.charAt(3))
				+ Character.getNumericValue(sorszamStr.charAt(5));
		cdv += 3 * (Character.getNumericValue(sorszamStr.charAt(0))
				+ Character.getNumericValue(sorszamStr.charAt(2))
				+ Character.getNumericValue(sorszamStr.charAt(4))
				+ Character.getNumericValue(sorszamStr.charAt(6)));
		cdv = (cdv % 10);
		return cdv;
	}

	/**
	 * Same 3-1 weighting as cdv7, over nine digits. Example "123456789": 2+4+6+8=20,
	 * 3*(1+3+5+7+9)=75, 95 mod 10 = 5.
	 */
	private Integer cdv9(String sorszamStr) {
		Integer cdv = Character.getNumericValue(sorszamStr.charAt(1))
				+ Character.getNumericValue(sorszamStr.charAt(3))
				+ Character.getNumericValue(sorszamStr.charAt(5))
				+ Character.getNumericValue(sorszamStr.charAt(7));
		cdv += 3 * (Character.getNumericValue(sorszamStr.charAt(0))
				+ Character.getNumericValue(sorszamStr.charAt(2))
				+ Character.getNumericValue(sorszamStr.charAt(4))
				+ Character.getNumericValue(sorszamStr.charAt(6))
				+ Character.getNumericValue(sorszamStr.charAt(8)));
		cdv = (cdv % 10);
		return cdv;
	}

	/**
	 * Weights 8,6,4,2,3,5,9,7 on the first eight digits and takes the sum mod 11. Remainder 0 maps
	 * to 5, 1 maps to 0, and others map to 11 minus the remainder, so the result is always a
	 * single digit. Example "12345678": sum 204, 204 mod 11 = 6, cdv 11-6 = 5.
	 */
	private Integer cdv8(String sorszamStr) {
		Integer cdv = 8 * Character.getNumericValue(sorszamStr.charAt(0))
				+ 6 * Character.getNumericValue(sorszamStr.charAt(1))
				+ 4 * Character.getNumericValue(sorszamStr.charAt(2))
				+ 2 * Character.getNumericValue(sorszamStr.charAt(3))
				+ 3 * Character.getNumericValue(sorszamStr.charAt(4))
				+ 5 * Character.getNumericValue(sorszamStr.charAt(5))
				+ 9 * Character.getNumericValue(sorszamStr.charAt(6))
				+ 7 * Character.getNumericValue(sorszamStr.charAt(7));

		cdv = (cdv % 11);

		if (cdv == 0) {
			cdv = 5;
		}
		else if (cdv == 1) {
			cdv = 0;
		}
		else {
			cdv = 11 - cdv;
		}
		return cdv;
	}

	/**
	 * Builds the unformatted number by concatenation. cdv must be non-null because it is unboxed.
	 * A code in no group returns just the padded serial. Example: RR with length 8, serial
	 * 12345678 and cdv 5 gives "RR123456785HU".
	 */
	public String getAsString() throws RagszamException {
		String fullRagszam = StringUtils.leftPad(Integer.toString(getSorszam()), type.getLength(), "0");
		if ("KA,RB,RL,TRL,EL".contains(type.getCode())) { // Eagyeb
			if (getPostaIrsz() == null) {
				throw new RagszamException(RagszamException.ErrorCode.POSTA_IRSZ,
						"A felvevő posta irányítószámának megadása kötelező.");
			}
			fullRagszam = type.getCode() + getPostaIrsz() + fullRagszam
					+ Integer.toString(getCdv());
		}
		else if ("RR,VV,UA".contains(type.getCode())) { // Valasztek
			fullRagszam = type.getCode() + fullRagszam + Integer.toString(getCdv())
					+ "HU";
		}
		else if (UGYFELKODOS_RAGSZAM_TIPUSOK.contains(type.getCode())) { // keresk
			// Both missing fields are collected, so a single exception, with messages joined by
			// CRLF, reports all of them.
			List<String> errors = new ArrayList<>();
			if (getUgyfelkod() == null) {
				errors.add("Az ügyfélkód megadása kötelező.");
			}
			if (getCimzettIrsz() == null) {
				errors.add("A címzett irányítószámának megadása kötelező.");
			}
			if (!errors.isEmpty()) {
				throw new RagszamException(RagszamException.ErrorCode.MULTIPLE_REASON,
						String.join("\r\n", errors));
			}
			// leftPad only pads, so longer values pass through unshortened. szallitmanyAzonosito
			// defaults to "001" and the amount to 0, which %.0f rounds to a whole number before
			// padding to six digits (1500.0 gives "001500").
			fullRagszam = type.getCode()
					+ StringUtils.leftPad(getUgyfelkod(), 3, '0') + fullRagszam
					+ Integer.toString(getCdv())
					+ StringUtils.leftPad(getSzallitmanyAzonosito(), 3, '0')
					+ StringUtils.leftPad(getCimzettIrsz(), 4, '0')
					+ StringUtils.leftPad(String.format("%.0f", getArufizetesOsszege()),
							6, '0');
		}
		else if ("CC".contains(type.getCode())) { // Claimes
			fullRagszam = type.getCode() + fullRagszam + Integer.toString(getCdv())
					+ "HU";
		}
		else if ("CP".contains(type.getCode())) { // CityPack
			fullRagszam = type.getCode() + fullRagszam + Integer.toString(getCdv())
					+ "HU";
		}
		return fullRagszam;
	}

	public Ragszam setType(RagszamType type) {
		this.type = type;
		return this;
	}

	/**
	 * Overwrites any previously set cdv with the computed one. type must already be set.
	 */
	public Ragszam setSorszam(Integer sorszam) {
		this.sorszam = sorszam;
		this.cdv = calculateCdv();
		return this;
	}

	public Ragszam setCdv(Integer cdv) {
		this.cdv = cdv;
		return this;
	}

	public Ragszam setPostaIrsz(String postaIrsz) {
		this.postaIrsz = postaIrsz;
		return this;
	}

	public Ragszam setUgyfelkod(String ugyfelkod) {
		this.ugyfelkod = ugyfelkod;
		return this;
	}

	/**
	 * Reading a null value stores "001" in the field, so this getter changes the object's state
	 * and therefore its equals/hashCode.
	 */
	public String getSzallitmanyAzonosito() {
		if (szallitmanyAzonosito == null) {
			szallitmanyAzonosito = "001";
		}
		return szallitmanyAzonosito;
	}

	public Ragszam setSzallitmanyAzonosito(String szallitmanyAzonosito) {
		this.szallitmanyAzonosito = szallitmanyAzonosito;
		return this;
	}

	public Ragszam setCimzettIrsz(String cimzettIrsz) {
		this.cimzettIrsz = cimzettIrsz;
		return this;
	}

	/**
	 * Likewise stores 0 in the field on the first read when it is null.
	 */
	public Float getArufizetesOsszege() {
		if (arufizetesOsszege == null) {
			arufizetesOsszege = 0f;
		}
		return arufizetesOsszege;
	}

	public Ragszam setArufizetesOsszege(Float arufizetesOsszege) {
		this.arufizetesOsszege = arufizetesOsszege;
		return this;
	}

	/**
	 * Because the value holds no literal characters, the mask's literals are inserted between the
	 * raw characters. Throws ParseException if the string does not fit the mask.
	 */
	public String getFormattedString() throws ParseException, RagszamException {
		MaskFormatter formatter = new MaskFormatter(getType().getMaskFormat());	
		formatter.setValueContainsLiteralCharacters(false);
		return formatter.valueToString(getAsString());
	}

	/**
	 * Strips spaces, requires a full match of the type's pattern and fills fields from its groups;
	 * group 1 is not read. setSorszam runs before setCdv, so the parsed check digit replaces the
	 * computed one and can then be compared against a recalculation. The fields are already
	 * overwritten when the CDV error is thrown.
	 */
	public void setFromString(String ragszamStr) throws RagszamException {
		ragszamStr = ragszamStr.replace(" ", "");
		Matcher matcher = getType().getPattern().matcher(ragszamStr);
		if (!matcher.matches()) {
			throw new RagszamException(
					RagszamException.ErrorCode.FORMAT,
					String.format("Hibás ragszám formátum: %s. A helyes forma pl: %s",
							ragszamStr, getType().getExample()));
		}
		if ("KA,RB,RL,TRL,EL".contains(type.getCode())) { // Eagyeb
			setPostaIrsz(matcher.group(2));
			setSorszam(Integer.parseInt(matcher.group(3)));
			setCdv(Integer.parseInt(matcher.group(4)));
		}
		else if ("RR,VV,UA".contains(type.getCode())) { // Valasztek
			setSorszam(Integer.parseInt(matcher.group(2)));
			setCdv(Integer.parseInt(matcher.group(3)));
		}
		else if ("PN,PB,PC,PA,PK,PI".contains(type.getCode())) { // keresk
			setUgyfelkod(matcher.group(2));
			setSorszam(Integer.parseInt(matcher.group(3)));
			setCdv(Integer.parseInt(matcher.group(4)));
			setSzallitmanyAzonosito(matcher.group(5));
			setCimzettIrsz(matcher.group(6));
			setArufizetesOsszege(Float.valueOf(matcher.group(7)));
		}
		else if ("CC".contains(type.getCode())) { // Claimes
			setSorszam(Integer.parseInt(matcher.group(2)));
			setCdv(Integer.parseInt(matcher.group(3)));
		}
		else if ("CP".contains(type.getCode())) { // CityPack
			setSorszam(Integer.parseInt(matcher.group(2)));
			setCdv(Integer.parseInt(matcher.group(3)));
		}
		if (!Objects.equals(getCdv(), calculateCdv())) {
			throw new RagszamException(
			        RagszamException.ErrorCode.CDV,
					String.format("Hibás a ragszám CDV: %d. A jó érték: %d", getCdv(),
							calculateCdv()));
		}
	}

	/**
	 * Assigns type before calling setSorszam so the CDV calculation can read it.
	 */
	public Ragszam(Integer sorszam, RagszamType type, String postaIrsz) {
		this.type = type;
		this.postaIrsz = postaIrsz;
		setSorszam(sorszam);
	}

	/**
	 * The top of the range is all nines for the type length; length 8 gives 99999999. One past it
	 * means the range is used up and gets its own error code, and anything else outside 1..max is
	 * SORSZAM. parseInt fits lengths up to 9, and sorszam must be non-null.
	 */
	public void validateSorszam() throws RagszamException {
		int max = Integer.parseInt("9".repeat(type.getLength()));
		if (sorszam < 1 || sorszam > max + 1) {
			throw new RagszamException(RagszamException.ErrorCode.SORSZAM,
					String.format(
							"A(z) %s típusú ragszám sorszáma (%d) kívül esik a megengedett tartományon: %d - %d",
							type.getCode(), sorszam, 1, max));
		}
		if (sorszam == max + 1) {
			throw new RagszamException(RagszamException.ErrorCode.SORSZAM_LEFT,
					String.format("A(z) %s típusú ragszám sorszáma elfogyott.",
							type.getCode()));
		}
	}

}
