package hu.briletix.winpa.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One partner row of the CSV export of the partner search (ExportService, model "Partner"). No
 * export strategy formats it, so the columns are these fields.
 */
@NoArgsConstructor
@Data
public class PartnerModelFlatDto {
	private Integer id;
	private String nev;
	private String irsz;
	private String telepules;
	private String kozelebbiCim;
	private String kozteruletJelleg;
	private String hazszam;
	private String epulet;
	private String lepcsohaz;
	private String emelet;
	private String ajto;
	private String postafiok;
	private String orszagIsoKod;
	private String partnerkod;
	private String adoazonosito;
	private String epostEmail;
	private String epostTel;
	private String cimId;
}
