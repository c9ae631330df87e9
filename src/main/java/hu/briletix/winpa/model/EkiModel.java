/*
 * A serializable data holder, extending Model, with length-limited string fields for one record
 * read from a file, plus processing and export bookkeeping. Lombok generates the accessors, and
 * also toString and equals/hashCode that include the superclass state. Two getters turn stored
 * timestamp strings into Date objects through one shared formatter. Those getters are hidden from
 * JSON, so serialization emits only the raw strings. Two enums map one-letter codes to display
 * texts.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EkiModel extends Model implements Serializable {
    /**
     * One static formatter is shared by every instance. SimpleDateFormat is not thread-safe, so
     * each use below locks on it. It expects a two-digit year, month and day, an underscore, then
     * hour, minute and second. Being static, it is left out of serialization and of the
     * Lombok-generated members.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");

    /**
     * Size limits are checked only when bean validation runs, and a null value passes them.
     */
    @Size(max=254)
    String fileName;

    Integer idFranking;

    @Size(max=254)
    String efjZaras                      ;
    @Size(max=254)
    String efjSzoftver                   ;
    @Size(max=254)
    String xsdVerzio                     ;
    @Size(max=254)
    String feladoMegallapodas            ;
    @Size(max=254)
    String feladoNev                     ;
    @Size(max=254)
    String feladoIrsz                    ;
    @Size(max=254)
    String feladoHely                    ;
    @Size(max=254)
    String feladoKozelebbiCim            ;
    @Size(max=254)
    String feladoKozteruletNev           ;
    @Size(max=254)
    String feladoKozteruletJelleg        ;
    @Size(max=254)
    String feladoHazszam                 ;
    @Size(max=254)
    String feladoEpulet                  ;
    @Size(max=254)
    String feladoLepcsohaz               ;
    @Size(max=254)
    String feladoEmelet                  ;
    @Size(max=254)
    String feladoAjto                    ;
    @Size(max=254)
    String feladoPostafiok               ;
    @Size(max=254)
    String kuldemenyAzonosito            ;
    @Size(max=254)
    String kuldemenyCimzettNev           ;
    @Size(max=254)
    String kuldemenyCimzettIrsz          ;
    @Size(max=254)
    String kuldemenyCimzettHely          ;
    @Size(max=254)
    String kuldemenyCimzettKozelebbiCim  ;
    @Size(max=254)
    String kuldemenyCimzettKozteruletNev ;
    @Size(max=254)
    String kuldemenyCimzettKozteruletJelleg;
    @Size(max=254)
    String kuldemenyCimzettHazszam       ;
    @Size(max=254)
    String kuldemenyCimzettEpulet        ;
    @Size(max=254)
    String kuldemenyCimzettLepcsohaz     ;
    @Size(max=254)
    String kuldemenyCimzettEmelet        ;
    @Size(max=254)
    String kuldemenyCimzettAjto          ;
    @Size(max=254)
    String kuldemenyCimzettPostafiok     ;
    @Size(max=254)
    String kuldemenySajatAzonosito       ;
    @Size(max=254)
    String kuldemenyTvSajatJelzes        ;
    @Size(max=254)
    String kuldemenyTvVonalkod           ;
    @Size(max=254)
    String kuldemenyTvVonalkodTipus      ;
    @Size(max=254)
    String kuldemenyHivIratszam          ;
    @Size(max=254)
    String kuldemenyHivIratFajta         ;
    @Size(max=254)
    String kuldemenyHivErtesito          ;
    @Size(max=254)
    String kuldemenyFelvetelDatum        ;
    @Size(max=254)
    String atvetelIdopont                ;
    @Size(max=254)
    String atvetelAtvevoNev              ;
    @Size(max=254)
    String atvetelAtvetelJogcim          ;
    @Size(max=254)
    String atvetelVisszakuldesOka        ;

    Date processedStamp;
    /**
     * Allows at most one character.
     */
    @Size(max=1)
    String processedOk;
    @Size(max=254)
    String processedMessage;

    @Size(max=254)
    String ertesitesIdopontok;

    @JsonIgnore
    public Date getAtvetelIdopontAsDate() throws ParseException {
        synchronized (sdf) {
            return this.atvetelIdopont != null ? sdf.parse(this.atvetelIdopont) : null;
        }
    }
    @JsonIgnore
    public Date getKuldemenyFelvetelDatumAsDate() throws ParseException {
        // Reads the value through the getter, outside the lock, so an overriding getter is
        // honoured. Only the parse itself is serialized.
        String kuldemenyFelvetelDatum = getKuldemenyFelvetelDatum();
        synchronized (sdf) {
            return kuldemenyFelvetelDatum != null ? sdf.parse(kuldemenyFelvetelDatum) : null;
        }
    }

    Date exportedStamp;

    @Size(max=100)
    String uniqueFileName;

    @Size(max=254)
    String remoteFileName;

    /**
     * Allows at most 64 characters.
     */
    @Size(max=64)
    String hash;

    @Size(max=254)
    String departmentName$;

    @Size(max=254)
    String divisionName$;

    @Size(max=256)
    String fileBaseName;

    @Size(max=256)
    String filePath;

    /**
     * The generated constructor takes the final text. toString returns that text, while name() and
     * valueOf still use the one-letter constant name.
     */
    @RequiredArgsConstructor
    public enum VisszakuldesOka {
        C("Címzett nem azonosítható"),
        I("Címzett ismeretlen"),
        A("Kézbesítés akadályozott"),
        N("Nem kereste"),
        E("Elköltözött"),
        M("Átvételt megtagadta"),
        B("Bejelentve: meghalt, megszűnt");
        private final String text;
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Uses the same pattern as above: toString returns the text, and the constant name stays the
     * code used by name() and valueOf.
     */
    @RequiredArgsConstructor
    public enum AtvetelJogcime {
        C("Címzett"),
        M("Meghatalmazott"),
        H("Helyettes átvevő") ,
        K("Közvetett kézbesítő");
        private final String text;
        @Override
        public String toString() {
            return text;
        }
    }
}
