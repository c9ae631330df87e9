package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatus;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamType;

import jakarta.validation.constraints.Size;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

/**
 * A shipment as the shipment API sends and receives it, and as it is kept in JSON in
 * import_level.kuldemeny_dto. Fields named as in FrankingModel (tipus, hely, szolg, suly, ...) are
 * mapped to and from it by name; the nested DTOs follow FrankingModel's prefixes (tv*, ikt*).
 */
@Data
public class KuldemenyDto {

    @Size(max = 36, message = "Az idegen azonosító maximális hossza {max} karakter lehet.")
    private String idegenAzonosito;
    private Integer idPortfolio;

    @Size(max = 64, message = "A típus maximális hossza {max} karakter lehet.")
    private String tipus;
    private String tipusNev;
    @Size(max = 64, message = "A hely maximális hossza {max} karakter lehet.")
    private String hely;
    private String helyNev;
    /**
     * Comma separated service ids.
     */
    @Size(max = 254, message = "A szolgáltatások maximális hossza {max} karakter lehet.")
    private String szolg;
    private String szolgNevek;

    /**
     * Grams.
     */
    private Float suly;
    private Float erteknyilvanitas;
    private Float utanvetertek;
    private Float feladasiDij;
    private Float egysegDij;

    @Size(max = 64, message = "A ragszám maximális hossza {max} karakter lehet.")
    private String ragszam;
    private String ragszamFormatted;
    private RagszamType ragszamType;

    /**
     * Cost centre (költséghely): by id, or by code, which takes precedence when given.
     */
    private Integer idKoltseghely;
    private String koltseghelyKod;
    private String koltseghelyNev;
    private String koltseghelyMegallapodasszam;

    private Integer idFeladojegyzek;
    private String feladojegyzekNev;
    private String felhasznaloNev;

    private String importAllapot;
    private Date feldolgozasDatuma;

    private PartnerDto cimzett;
    private TertivevenyDto tv;
    private IktatasDto ikt;
    private VamaruDto vamaru;

    private KuldemenyStatus kuldemenyStatus;

    /**
     * The franking row this DTO was built from; kept for server-side use only.
     */
    @JsonIgnore
    @Getter(AccessLevel.NONE)
    private FrankingModel _frankingModel;

}
