/*
 * Holds one record's data as a Lombok-generated bean on top of Model, with Bean Validation limits
 * on many fields and JAXB field-level access, so XML binding reads and writes fields directly
 * rather than through getters. Integer and String constants give the allowed codes for
 * iktDirection, importAllapot, source and tvVonalkodTipus. Two hand-written getters replace
 * Lombok's: getTvMod trims its value, and getTvVonalkodTipus supplies a default barcode type.
 * deleteNemzetkoziCsomagAdatok clears a group of contact and account fields in one call.
 */
package hu.briletix.winpa.model;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Because access is FIELD, marshalling uses raw field values, so the trim in getTvMod and the
 * default in getTvVonalkodTipus do not appear in the XML output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FrankingModel extends Model {

    // iktatás irány értékei
    public static final Integer IKT_DIRECTION_BELSO = 0;
    public static final Integer IKT_DIRECTION_BEJOVO = 1;
    public static final Integer IKT_DIRECTION_KIMENO = 2;
    public static final Integer IKT_DIRECTION_KIMENO_EGYEB = 3;

    // import állapotok
    public static final String IMPORT_ALLAPOT_NEM_IMPORTALT = null;
    public static final String IMPORT_ALLAPOT_NEM_VEGLEGESITETT = "1";
    public static final String IMPORT_ALLAPOT_VEGLEGESITETT = "2";

    public static final String IMPORT_ALLAPOT_IRATKEZELO_VISSZAOLVASTA = "3";
    public static final String IMPORT_ALLAPOT_TOROLT_VISSZAUTASITOTT = "4";
    // iktatóból migrált adatok
    public static final String IMPORT_ALLAPOT_IKTATOBOL_MIGRALT = "10";

    /**
     * Like the not-imported state, this source is represented by null, so an unset source field
     * means this value.
     */
    public static final Integer SOURCE_WINPA = null;
    public static final Integer SOURCE_IMPORT_API = 10;
    public static final Integer SOURCE_IMPORT_FILE = 20;
    public static final Integer SOURCE_POSTAZO = 30;
    public static final Integer SOURCE_IKTATO = 40;

    // TV vonalkód típusok
    public static final String TV_VONALKOD_TIPUS_CODE_128 = "1";
    public static final String TV_VONALKOD_TIPUS_CODE_39 = "2";

    public static final String TV_VONALKOD_TIPUS_QR = "3";

    private Integer source;
    /**
     * The pattern must match the whole string, so "1" through "4" and "10" pass, while "5", "0" or
     * "01" fail; null passes.
     */
    @Pattern(regexp = "[1-4]|10")
    private String importAllapot;
    @Size(max = 36, message = "Az idegen azonosító maximális hossza {max} karakter lehet.")
    private String idegenAzonosito;
    private Integer idPortfolio;
    @Max(Integer.MAX_VALUE)
    private Integer darabszam = 1;
    private Date frankingdate;
    private Date frankingtime;
    private Integer partner;
    private Integer department;

    private PartnerModel partnerModel;
    private DepartModel departModel;
    private TertikModel tertikModel;

    /**
     * Limits the weight to 20000; a null weight is not checked.
     */
    @Max(value = 20000, message =  "A súly maximum {value}g lehet.")
    private Integer suly;
    private Integer sulyhatar;
    private Integer sulydij;
    private Integer egyebdij;
    private Integer utanvetdij;
    private Integer erteknyilvanitas;
    private Integer utanvetertek;
    @Max(Integer.MAX_VALUE)
    private Integer senttote;
    @Max(Integer.MAX_VALUE)
    private Integer calcedtote;
    @Size(max = 254, message = "Az iktató maximális hossza {max} karakter lehet.")
    private String iktato;
    private Date felvetel;

    @Deprecated
    private Integer ragszamozva;
    private Integer tckod;
    private Integer csekkazonosito;

    private Integer doctype;
    private Integer idOrszag;
    @Deprecated
    private String orszagKod;
    private Integer tomegesFeladHely;
    private Integer tomegesFeldolgSzint;
    private Integer tomegesDarab;
    @Size(max = 64, message = "A típus maximális hossza {max} karakter lehet.")
    private String tipus;
    @Size(max = 64, message = "A hely maximális hossza {max} karakter lehet.")
    private String hely;
    @Size(max = 254, message = "A szolgáltatások maximális hossza {max} karakter lehet.")
    private String szolg;
    @Size(max = 64, message = "A ragszám maximális hossza {max} karakter lehet.")
    private String ragszam;
    @Size(max = 3, message = "A csomag ügyfélkód maximális hossza {max} karakter lehet.")
    private String csomagUgyfelKod;
    private Integer idFeladojegyzek;

    @Size(max = 254, message = "Az ügyfélazonosító maximális hossza {max} karakter lehet.")
    private String ugyfelazonosito;
    /**
     * The 36-character limit fits a UUID in its standard text form.
     */
    @Size(max = 36)
    private String uuidImportLevel;

    private Integer idPostinfo;
    private PostInfoModel postInfoModel;

    private Date kezbNap;
    @Size(max = 10, message = "A TV visszaküldési mód maximális hossza {max} karakter lehet.")
    private String tvMod;

    @Size(max = 254, message = "A TV saját ejlzés maximális hossza {max} karakter lehet.")
    private String tvSajatJelzes;

    @Size(max = 20, message = "A TV vonalkód maximális hossza {max} karakter lehet.")
    private String tvVonalkod;

    /**
     * At most one character, which matches the single-character TV_VONALKOD_TIPUS_* codes.
     */
    @Size(max = 1, message = "A TV vonalkód típus maximális hossza {max} karakter lehet.")
    private String tvVonalkodTipus;

    @Size(max = 254, message = "A hivatalos irat szám maximális hossza {max} karakter lehet.")
    private String tvHivIratszam;

    @Size(max = 254, message = "A TV irat fajta maximális hossza {max} karakter lehet.")
    private String tvHivIratFajta;

    @Size(max = 10, message = "A TV értesítés maximális hossza {max} karakter lehet.")
    private String tvHivIratErtesito;
    private VamaruCn23Model vamaruCn23Model;
    private List<VamaruVamadatModel> vamaruVamadatokList;
    private List<VamaruDokumentumModel> vamaruDokumentumokList;
    @Size(max = 50, message = "A feladó telefonszám maximális hossza {max} karakter lehet.")
    private String feladoTelefon;
    @Size(max = 50, message = "A feladó e-mail cím maximális hossza {max} karakter lehet.")
    private String feladoEmail;
    @Size(max = 50, message = "A címzett telefonszám maximális hossza {max} karakter lehet.")
    private String cimzettTelefon;
    @Size(max = 50, message = "A címzett e-mail cím maximális hossza {max} karakter lehet.")
    private String cimzettEmail;
    @Size(max = 50, message = "A GIRO számlaszám maximális hossza {max} karakter lehet.")
    private String giroSzamlaszam;

    /** iktatási adatok */
    private Integer iktIdFeladoDepartment;
    private Integer iktIdFeladoEmployee;
    private Integer iktIdCimzettEmployee;
    private Date iktDatum;
    @Size(max = 200, message = "A feladó iktatószám maximális hossza {max} karakter lehet.")
    private String iktFeladoIktszam;
    @Size(max = 200, message = "A tárgy maximális hossza {max} karakter lehet.")
    private String iktTitle;
    @Size(max = 200, message = "A megjegyzés maximális hossza {max} karakter lehet.")
    private String iktNote;
    /**
     * Together these require at least 1 when a value is set; null still passes both checks.
     */
    @Max(Integer.MAX_VALUE)
    @Min(1)
    private Integer iktDarab;
    private Integer iktIdType;
    private Integer iktDirection; // IKT_DIRECTION_* értékek
    private Date iktSavedate;
    private Date iktHatarido;
    private Date iktIratdatum;
    @Size(max = 255, message = "Az adat 1 maximális hossza {max} karakter lehet.")
    private String iktUdf_1;
    @Size(max = 255, message = "Az adat 2 maximális hossza {max} karakter lehet.")
    private String iktUdf_2;
    @Size(max = 255, message = "Az adat 3 maximális hossza {max} karakter lehet.")
    private String iktUdf_3;
    @Size(max = 1000, message = "Az adat 4 maximális hossza {max} karakter lehet.")
    private String iktUdf_4;
    @Size(max = 1000, message = "Az adat 5 maximális hossza {max} karakter lehet.")
    private String iktUdf_5;
    private Integer iktEv;
    private Integer iktAlszam;
    private Integer iktSorszam;
    private Integer iktVisszakuldesOka;

    private Integer makIdFile; // hozzacsatolt fajl id-ja
    @Size(max = 255)
    private String errorMessage; // hiba uzenet

    /**
     * The $-suffixed fields are excluded from XML binding and are carried only inside the
     * application.
     */
    @XmlTransient
    private String feladojegyzekNev$;
    @XmlTransient
    private String feladojegyzekMegallapodasszam$;
    @XmlTransient
    private String userName$;
    @XmlTransient
    private String iktDocTypeName$;
    @XmlTransient
    private String divisionName$;

    /**
     * Only the sender and recipient phone and e-mail fields and the GIRO account number are
     * cleared; the vamaru customs model and lists are left as they are.
     */
    public void deleteNemzetkoziCsomagAdatok() {
        this.setFeladoEmail(null);
        this.setFeladoTelefon(null);
        this.setCimzettEmail(null);
        this.setCimzettTelefon(null);
        this.setGiroSzamlaszam(null);
    }

    public String getTvMod() {
        if (tvMod == null) {
            return null;
        }
        return tvMod.trim();
    }

    public String getTvVonalkodTipus() {

        // A blank value such as " " is treated as unset and falls through to the default below, so
        // it is never returned as is.
        if (StringUtils.isNotBlank(tvVonalkodTipus)) {
            return tvVonalkodTipus;
        }

        // vonalkód megadva, típus nélkül: alapértelmezés Code 128
        if (StringUtils.isNotBlank(getTvVonalkod())) {
            // Example: with tvVonalkodTipus null and tvVonalkod "12345", the result is
            // TV_VONALKOD_TIPUS_CODE_128. The field itself keeps null, because only the getter
            // applies the default.
            return TV_VONALKOD_TIPUS_CODE_128;
        }

        // Reached when both the type and the barcode are null or blank, so no type is reported for
        // a record without a barcode.
        return null;
    }
}
