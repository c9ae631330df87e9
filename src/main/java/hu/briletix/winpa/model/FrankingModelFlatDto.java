/*
 * Holds one flat row of franking data as a Lombok bean: annotated fields give an export column a
 * caption and a zero-based position, while the remaining fields carry the rest of the record
 * without that metadata. Annotated columns run from position 0 to 17 with no gaps or repeats, so a
 * new column should take the next free position.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.service.export.mapping.ExportBindFormat;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The all-args constructor takes every field in declaration order, so reordering, adding or
 * removing a field changes its parameter list and breaks positional callers; the no-args
 * constructor plus the generated setters lets a row be filled field by field.
 */
@NoArgsConstructor
@Data
@AllArgsConstructor
@ToString(callSuper = false)
public class FrankingModelFlatDto {

	/**
	 * The format is a java.util.Formatter date pattern where %< reuses the same argument, giving a
	 * four-digit year, two-digit month and two-digit day, each followed by a dot.
	 */
	@ExportBindFormat(caption = "Dátum", position = 0, format = "%tY.%<tm.%<td.")
	private String frankingdate$f;
	/**
	 * Each annotated field declares its own position, so the column index travels with the field
	 * rather than with its place in the class.
	 */
	@ExportBindFormat(caption = "Db.", position = 1)
	private Integer darabszam;
	@ExportBindFormat(caption = "Ft/db", position = 2)
	private Integer senttote;
	@ExportBindFormat(caption = "Díj", position = 3)
	private Integer calcedtote;
	@ExportBindFormat(caption = "Tértivevény", position = 4)
	private String tertiveveny;
	@ExportBindFormat(caption = "Szolgáltatások", position = 5)
	private String szolgaltatasok;
	@ExportBindFormat(caption = "Ragszám", position = 6)
	private String ragszamFormatted;
	@ExportBindFormat(caption = "Saját azon.", position = 7)
	private String tvSajatJelzes;
	@ExportBindFormat(caption = "Címzett neve", position = 8)
	private String partnerNev;
	@ExportBindFormat(caption = "Cím", position = 9)
	private String teljesCim;
	@ExportBindFormat(caption = "Típus", position = 10)
	private String teljesTipus;
	@ExportBindFormat(caption = "költs.hely", position = 11)
	private String koltseghely;
	@ExportBindFormat(caption = "Súly", position = 12)
	private Integer suly;
	/**
	 * %tH:%<tM:%<tS yields zero-padded 24-hour time from one argument, for example 09:05:07.
	 */
	@ExportBindFormat(caption = "Időpont", position = 13, format = "%tH:%<tM:%<tS")
	private String frankingtime$f;
	@ExportBindFormat(caption = "Kezelő", position = 14)
	private String userName$;
	@ExportBindFormat(caption = "Feladójegyzék", position = 15)
	private String feladojegyzekNev$;
	@ExportBindFormat(caption = "Ügyfélazonosító", position = 16)
	private String ugyfelazonosito;
	@ExportBindFormat(caption = "Megállapodásszám", position = 17)
	private String feladojegyzekMegallapodasszam$;

	/**
	 * From here on no field carries ExportBindFormat, so none has a caption or position, yet all
	 * still take part in equals, hashCode, toString and the all-args constructor.
	 */
	private String idegenAzonosito;
	private Integer idPortfolio;
	private String partnerTelepules;
	private String partnerKozelebbiCim;
	private String partnerIrsz;
	private String partnerOrszagIsoKod;
	private String partnerPartnerkod;
	private String partnerAdoazonosito;
	private String partnerKozteruletJelleg;
	private String partnerHazszam;
	private String partnerEpulet;
	private String partnerLepcsohaz;
	private String partnerEmelet;
	private String partnerAjto;
	private String partnerPostafiok;
	private String departKod;
	private String departNev;

	/**
	 * Date is mutable and the generated getters and setters pass the same instance through, so
	 * changing a returned Date changes this row.
	 */
	private Date tertikDatumVissza;
	private Date tertikDatumAtvet;
	private String tertikMegjegyzes;
	private Integer tertikKezbesitve;
	private Integer tertikVisszakuldesOka;
	private String tertikKezbesitve$;
	private String tertikVisszakuldesOka$;
	private String tertikAtvevoNev;
	private String tertikErtesitesIdopontok;

	/**
	 * These Date values sit beside the string columns frankingdate$f and frankingtime$f; nothing
	 * in this class links them, so a caller sets each separately.
	 */
	private Date frankingdate;
	private Date frankingtime;
	private Integer sulyhatar;
	private Integer sulydij;
	private Integer egyebdij;
	private Integer utanvetdij;
	private Integer erteknyilvanitas;
	private Integer utanvetertek;
	private String iktato;
	private Integer ragszamozva;
	private Integer tckod;
	private Integer csekkazonosito;
	private Integer doctype;
	private String orszagKod;
	private Integer tomegesFeladHely;
	private Integer tomegesFeldolgSzint;
	private Integer tomegesDarab;
	private String tipus;
	private String hely;
	private String szolg;
	private String csomagUgyfelKod;
	private Integer idFeladojegyzek;
	private String uuidImportLevel;
	private String ragszam;
	private String tvMod;
	private String tvVonalkod;
	private String tvVonalkodTipus;
	private String tvHivIratszam;
	private String tvHivIratFajta;
	private String tvHivIratErtesito;
	private String feladoTelefon;
	private String feladoEmail;
	private String cimzettTelefon;
	private String cimzettEmail;
	private String giroSzamlaszam;

	/**
	 * Integer fields are boxed and start as null on a no-args instance, so unboxing one to int
	 * without a null check throws NullPointerException.
	 */
	private Integer iktIdFeladoDepartment;
	private Integer iktIdFeladoEmployee;
	private Date iktDatum;
	private String iktFeladoIktszam;
	private String iktTitle;
	private String iktNote;
	private Integer iktDarab;
	private Integer iktIdType;
	private Integer iktDirection;
	private String iktOther;
	private Date iktHatarido;
	private Date iktIratdatum;
	private String iktUdf_1;
	private String iktUdf_2;
	private String iktUdf_3;
	private String iktUdf_4;
	private String iktUdf_5;
	private Integer iktEv;
	private Integer iktAlszam;
	private Integer iktSorszam;
	private Integer iktVisszakuldesOka;

	/**
	 * This field is the last parameter of the all-args constructor.
	 */
	private String divisionName$;

}
