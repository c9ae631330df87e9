/*
 * Holds one flat record of 57 columns, numbered 0 to 56, which OpenCSV can map either by column
 * position or by header name, with Lombok supplying the accessors. Five timestamps are kept twice:
 * once as a LocalDateTime field with no CSV binding, and once as a String field that carries the
 * binding. The hand-written getters for those String fields format the LocalDateTime when it is
 * set, store the text back into the String field and return it. When the LocalDateTime is unset,
 * they return an empty string.
 */
package hu.briletix.winpa.model;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Lombok generates getters and setters for every field but skips the five getters written below,
 * so their formatting takes effect. The generated equals, hashCode and toString also include the
 * fields of Model. By Lombok's default they read fields through any available getter, so they call
 * the formatting getters too and rewrite the String fields as a side effect.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GdprModel extends Model {

    /**
     * Every CSV field is bound both by position and by header name; the mapping strategy the
     * caller hands to OpenCSV decides which binding is used. Positions run without gaps from 0 to
     * 56, so inserting a column means renumbering every later field.
     */
    @CsvBindByPosition(position = 0) @CsvBindByName(column = "iktatoAzonosito")
    private Integer iktatoAzonosito;
    /**
     * The LocalDateTime fields have no CSV binding, so a CSV row only ever holds their String
     * companion. Reading a CSV into this model fills the String field and leaves this one
     * untouched.
     */
    private LocalDateTime iktatoMentesDatum;
    @CsvBindByPosition(position = 1) @CsvBindByName(column = "iktatoMentesDatum")
    private String iktatoMentesDatumStr;
    @CsvBindByPosition(position = 2) @CsvBindByName(column = "iktatoIrany")
    private String iktatoIrany;
    @CsvBindByPosition(position = 3) @CsvBindByName(column = "iktatoIktatoszam")
    private String iktatoIktatoszam;
    @CsvBindByPosition(position = 4) @CsvBindByName(column = "iktatoEv")
    private Integer iktatoEv;
    @CsvBindByPosition(position = 5) @CsvBindByName(column = "iktatoSorszam")
    private Integer iktatoSorszam;
    @CsvBindByPosition(position = 6) @CsvBindByName(column = "iktatoAlszam")
    private Integer iktatoAlszam;
    @CsvBindByPosition(position = 7) @CsvBindByName(column = "kuldemenyAzonosito")
    private Integer kuldemenyAzonosito;
    /**
     * kuldemenyRogzitesDatum and kuldemenyRogzitesIdo are separate LocalDateTime values. The first
     * is formatted as a date only and the second as a time only, so each drops the other half of
     * its value.
     */
    private LocalDateTime kuldemenyRogzitesDatum;
    @CsvBindByPosition(position = 8) @CsvBindByName(column = "kuldemenyRogzitesDatum")
    private String kuldemenyRogzitesDatumStr;
    private LocalDateTime kuldemenyRogzitesIdo;
    @CsvBindByPosition(position = 9) @CsvBindByName(column = "kuldemenyRogzitesIdo")
    private String kuldemenyRogzitesIdoStr;
    @CsvBindByPosition(position = 10) @CsvBindByName(column = "kuldemenySuly")
    private Integer kuldemenySuly;
    @CsvBindByPosition(position = 11) @CsvBindByName(column = "kuldemenyFeladasiDij")
    private Integer kuldemenyFeladasiDij;
    @CsvBindByPosition(position = 12) @CsvBindByName(column = "kuldemenyErteknyilvanitasOsszeg")
    private Integer kuldemenyErteknyilvanitasOsszeg;
    @CsvBindByPosition(position = 13) @CsvBindByName(column = "kuldemenyUtanvetOsszeg")
    private Integer kuldemenyUtanvetOsszeg;
    @CsvBindByPosition(position = 14) @CsvBindByName(column = "kuldemenyIktatoszam")
    private String kuldemenyIktatoszam;
    @CsvBindByPosition(position = 15) @CsvBindByName(column = "kuldemenyTipus")
    private String kuldemenyTipus;
    @CsvBindByPosition(position = 16) @CsvBindByName(column = "kuldemenyRendeltetesiHely")
    private String kuldemenyRendeltetesiHely;
    @CsvBindByPosition(position = 17) @CsvBindByName(column = "kuldemenyKulonszolgaltatas")
    private String kuldemenyKulonszolgaltatas;
    @CsvBindByPosition(position = 18) @CsvBindByName(column = "kuldemenyRagszam")
    private String kuldemenyRagszam;
    @CsvBindByPosition(position = 19) @CsvBindByName(column = "kuldemenyUgyfelazonosito")
    private String kuldemenyUgyfelazonosito;
    @CsvBindByPosition(position = 20) @CsvBindByName(column = "partnerAzonosito")
    private Integer partnerAzonosito;
    @CsvBindByPosition(position = 21) @CsvBindByName(column = "partnerNev")
    private String partnerNev;
    @CsvBindByPosition(position = 22) @CsvBindByName(column = "partnerIranyitoszam")
    private String partnerIranyitoszam;
    @CsvBindByPosition(position = 23) @CsvBindByName(column = "partnerTelepules")
    private String partnerTelepules;
    @CsvBindByPosition(position = 24) @CsvBindByName(column = "partnerCim")
    private String partnerCim;
    @CsvBindByPosition(position = 25) @CsvBindByName(column = "partnerKozteruletJelleg")
    private String partnerKozteruletJelleg;
    @CsvBindByPosition(position = 26) @CsvBindByName(column = "partnerHazszam")
    private String partnerHazszam;
    @CsvBindByPosition(position = 27) @CsvBindByName(column = "partnerEpulet")
    private String partnerEpulet;
    @CsvBindByPosition(position = 28) @CsvBindByName(column = "partnerLepcsohaz")
    private String partnerLepcsohaz;
    @CsvBindByPosition(position = 29) @CsvBindByName(column = "partnerEmelet")
    private String partnerEmelet;
    @CsvBindByPosition(position = 30) @CsvBindByName(column = "partnerAjto")
    private String partnerAjto;
    @CsvBindByPosition(position = 31) @CsvBindByName(column = "partnerPostafiok")
    private String partnerPostafiok;
    @CsvBindByPosition(position = 32) @CsvBindByName(column = "partnerOrszag")
    private String partnerOrszag;
    @CsvBindByPosition(position = 33) @CsvBindByName(column = "tertivevenyVisszaerkezesMod")
    private String tertivevenyVisszaerkezesMod;
    /**
     * tertivevenyVisszaerkezesMod and tertivevenyVisszaerkezesModStr are both plain String columns
     * with no getter override. Unlike the other Str fields, this one is not derived from a date
     * value.
     */
    @CsvBindByPosition(position = 34) @CsvBindByName(column = "tertivevenyVisszaerkezesModStr")
    private String tertivevenyVisszaerkezesModStr;
    @CsvBindByPosition(position = 35) @CsvBindByName(column = "tertivevenySajatJelzes")
    private String tertivevenySajatJelzes;
    @CsvBindByPosition(position = 36) @CsvBindByName(column = "tertivevenyVonalkod")
    private String tertivevenyVonalkod;
    @CsvBindByPosition(position = 37) @CsvBindByName(column = "tertivevenyVonalkodTipus")
    private String tertivevenyVonalkodTipus;
    @CsvBindByPosition(position = 38) @CsvBindByName(column = "tertivevenyHivatalosIratErtesites")
    private String tertivevenyHivatalosIratErtesites;
    @CsvBindByPosition(position = 39) @CsvBindByName(column = "tertivevenyHivatalosIratSzam")
    private String tertivevenyHivatalosIratSzam;
    @CsvBindByPosition(position = 40) @CsvBindByName(column = "tertivevenyHivatalosIratFajta")
    private String tertivevenyHivatalosIratFajta;
    @CsvBindByPosition(position = 41) @CsvBindByName(column = "tertivevenyAtvevoNev")
    private String tertivevenyAtvevoNev;
    private LocalDateTime tertivevenyAtvetelDatum;
    @CsvBindByPosition(position = 42) @CsvBindByName(column = "tertivevenyAtvetelDatum")
    private String tertivevenyAtvetelDatumStr;
    private LocalDateTime tertivevenyVisszakuldesDatum;
    @CsvBindByPosition(position = 43) @CsvBindByName(column = "tertivevenyVisszakuldesDatum")
    private String tertivevenyVisszakuldesDatumStr;
    @CsvBindByPosition(position = 44) @CsvBindByName(column = "tertivevenyMegjegyzes")
    private String tertivevenyMegjegyzes;
    @CsvBindByPosition(position = 45) @CsvBindByName(column = "tertivevenyKezbesitve")
    private String tertivevenyKezbesitve;
    @CsvBindByPosition(position = 46) @CsvBindByName(column = "tertivevenyVisszakuldesOka")
    private String tertivevenyVisszakuldesOka;
    @CsvBindByPosition(position = 47) @CsvBindByName(column = "feladojegyzekMegallapodasszam")
    private String feladojegyzekMegallapodasszam;
    @CsvBindByPosition(position = 48) @CsvBindByName(column = "feladoKoltsegosztalyKod")
    private String feladoKoltsegosztalyKod;
    @CsvBindByPosition(position = 49) @CsvBindByName(column = "feladoKoltsegosztaly")
    private String feladoKoltsegosztaly;
    @CsvBindByPosition(position = 50) @CsvBindByName(column = "feladoKoltseghelyKod")
    private String feladoKoltseghelyKod;
    @CsvBindByPosition(position = 51) @CsvBindByName(column = "feladoKoltseghely")
    private String feladoKoltseghely;
    @CsvBindByPosition(position = 52) @CsvBindByName(column = "cimzettKoltsegosztalyKod")
    private String cimzettKoltsegosztalyKod;
    @CsvBindByPosition(position = 53) @CsvBindByName(column = "cimzettKoltsegosztaly")
    private String cimzettKoltsegosztaly;
    @CsvBindByPosition(position = 54) @CsvBindByName(column = "cimzettKoltseghelyKod")
    private String cimzettKoltseghelyKod;
    @CsvBindByPosition(position = 55) @CsvBindByName(column = "cimzettKoltseghely")
    private String cimzettKoltseghely;
    @CsvBindByPosition(position = 56) @CsvBindByName(column = "felhasznaloNev")
    private String felhasznaloNev;

    /**
     * When iktatoMentesDatum is set, it is formatted as a 19-character text: the year-month-day
     * date, a space, then a 24-hour time with zero-padded hours, minutes and seconds. The text is
     * cached in iktatoMentesDatumStr before being returned.
     */
    public String getIktatoMentesDatumStr() {
        if (iktatoMentesDatum != null) {
            iktatoMentesDatumStr = iktatoMentesDatum.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return iktatoMentesDatumStr;
        }

        // With no LocalDateTime, the getter returns an empty string and leaves
        // iktatoMentesDatumStr as it was. A value set through the setter or read from CSV is
        // therefore never returned by this getter.
        return "";
    }

    /**
     * Formats only the date part of kuldemenyRogzitesDatum as a ten-character year-month-day text,
     * discarding its time of day.
     */
    public String getKuldemenyRogzitesDatumStr() {
        if (kuldemenyRogzitesDatum != null) {
            kuldemenyRogzitesDatumStr = kuldemenyRogzitesDatum.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            return kuldemenyRogzitesDatumStr;
        }

        return "";
    }

    /**
     * Formats only the time of day of kuldemenyRogzitesIdo on a 24-hour clock, so 9:05:03 in the
     * evening yields 21:05:03; the date part is dropped.
     */
    public String getKuldemenyRogzitesIdoStr() {
        if (kuldemenyRogzitesIdo != null) {
            kuldemenyRogzitesIdoStr = kuldemenyRogzitesIdo.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            return kuldemenyRogzitesIdoStr;
        }

        // As in the other date getters, a null source gives an empty string rather than null, so
        // callers never receive null from this getter.
        return "";
    }

    /**
     * Follows the same pattern as the other date-only getters: the date of tertivevenyAtvetelDatum
     * is written into tertivevenyAtvetelDatumStr on every call that finds it set.
     */
    public String getTertivevenyAtvetelDatumStr() {
        if (tertivevenyAtvetelDatum != null) {
            tertivevenyAtvetelDatumStr = tertivevenyAtvetelDatum.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            return tertivevenyAtvetelDatumStr;
        }

        return "";
    }

    /**
     * Formats only the date of tertivevenyVisszakuldesDatum. The stored String is refreshed only
     * when this getter runs, so reading the field directly, for instance by reflection, can give
     * outdated text after the LocalDateTime changes.
     */
    public String getTertivevenyVisszakuldesDatumStr() {
        if (tertivevenyVisszakuldesDatum != null) {
            tertivevenyVisszakuldesDatumStr = tertivevenyVisszakuldesDatum.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            return tertivevenyVisszakuldesDatumStr;
        }

        return "";
    }

}
