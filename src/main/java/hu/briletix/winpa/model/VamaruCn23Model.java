/*
 * Holds one record as a mutable bean with these parts: an Integer id, the felado* and cimzett*
 * strings, several further strings, six kuldF* Boolean flags, and @Size limits on some strings for
 * Bean Validation. Lombok @Getter supplies the plain getters, while the setters, equals, canEqual,
 * hashCode and toString are written out. Two members reshape data: setOsszertek keeps only the
 * text before the first dot, and getAruTartalom ignores its stored field and builds a code list
 * from the flags, optionally followed by the start of magyarazat. Because equals, hashCode and
 * toString read every field through its getter, they see these derived values rather than the raw
 * input.
 */
package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties({})
public class VamaruCn23Model extends Model {
    // Nullable, with no constraint; Lombok generates getIdFranking from this annotation, and
    // equals and hashCode compare it right after the inherited state.
    @Getter
    Integer idFranking;

    // Lombok generates no getter here because getAruTartalom is written by hand, so that getter
    // does not return the stored value; the @Size check sits on the field and still applies to
    // whatever setAruTartalom stored, not to the derived string.
    @Getter
    @Size(max = 254, message = "Az áru tartalom maximális hossza {max} karakter lehet.")
    String aruTartalom;

    // Like every @Size(max = 254) in this class, this bounds length only when a Bean Validation
    // validator checks the object; null passes, and {max} in the message is filled in as 254.
    @Getter
    @Size(max = 254, message = "A kiviteli engedélyek maximális hossza {max} karakter lehet.")
    String exportEng;

    @Getter
    @Size(max = 254, message = "A feladó vámhivatkozási szám maximális hossza {max} karakter lehet.")
    String feladoVamhivatkozasiSzama;

    // The felado* and cimzett* strings carry no constraint, so validation puts no length bound on
    // them, and each is stored exactly as its setter receives it.
    @Getter
    String feladoCeg;

    @Getter
    String feladoNev;

    @Getter
    String feladoUtca;

    @Getter
    String feladoIranyitoszam;

    @Getter
    String feladoVaros;

    @Getter
    String feladoOrszag;

    @Getter
    String cimzettNev;

    @Getter
    String cimzettCeg;

    @Getter
    String cimzettUtca;

    @Getter
    String cimzettIranyitoszam;

    @Getter
    String cimzettVaros;

    @Getter
    String cimzettOrszag;

    @Getter
    @Size(max = 254, message = "Az importőr hivatkozási szám maximális hossza {max} karakter lehet.")
    String importorHivszam;

    @Getter
    @Size(max = 254, message = "Az importőr elérhetőségei maximális hossza {max} karakter lehet.")
    String importorTelEmail;

    // Stored verbatim as a String, unlike osszertek, whose setter drops everything from the first
    // dot onward.
    @Getter
    String teljesBruttoSuly;

    // As set through setOsszertek it contains no dot, because only the part before the first dot
    // is kept.
    @Getter
    String osszertek;

    // Each kuldF* flag starts as FALSE, but its setter accepts null; getAruTartalom treats null as
    // false, whereas equals and hashCode treat null and FALSE as different values.
    @Getter
    Boolean kuldFAjandek = Boolean.FALSE;

    @Getter
    Boolean kuldFDokumentum = Boolean.FALSE;

    @Getter
    Boolean kuldFAruminta = Boolean.FALSE;

    @Getter
    Boolean kuldFVisszakuldottAru = Boolean.FALSE;

    @Getter
    Boolean kuldFEgyeb = Boolean.FALSE;

    @Getter
    Boolean kuldFEladottAru = Boolean.FALSE;

    // Stored and validated in full up to 254 characters, but getAruTartalom appends only its first
    // 45 characters and only while kuldFEgyeb is true.
    @Getter
    @Size(max = 254, message = "A magyarázat maximális hossza {max} karakter lehet.")
    String magyarazat;

    // Stored and compared as given; unlike magyarazat it takes no part in getAruTartalom.
    @Getter
    @Size(max = 254, message = "A megjegyzések maximális hossza {max} karakter lehet.")
    String megjegyzesek;

    // Keeps only the integer part of the value
    public void setOsszertek(String osszertek) {
        // split takes a regex, hence the escaped dot; element 0 is the text before the first dot,
        // so "1234.56" becomes "1234" and "9.99" becomes "9" with no rounding, while "12,5" stays
        // whole since only dots split. A null argument leaves the previous value in place instead
        // of clearing it.
        if (osszertek != null) this.osszertek = osszertek.split("\\.")[0];
    }

    // Builds the content codes from the flags; the "other" flag appends the explanation
    public String getAruTartalom() {
        // The order of the ifs below fixes the order of codes in the result, no matter in which
        // order the flags were set.
        List<String> aruk = new ArrayList<>();
        // The null check must come first: unboxing a null Boolean in the condition would throw
        // NullPointerException, so a null flag simply adds nothing.
        if (this.kuldFAjandek != null && this.kuldFAjandek) aruk.add("31");
        if (this.kuldFDokumentum != null && this.kuldFDokumentum) aruk.add("91");
        if (this.kuldFAruminta != null && this.kuldFAruminta) aruk.add("32");
        if (this.kuldFVisszakuldottAru != null && this.kuldFVisszakuldottAru) aruk.add("21");
        // Code "999" goes with kuldFEgyeb, the only flag that also pulls in magyarazat below.
        if (this.kuldFEgyeb != null && this.kuldFEgyeb) aruk.add("999");
        if (this.kuldFEladottAru != null && this.kuldFEladottAru) aruk.add("11");
        // Joining an empty list gives "", so the result is never null; with kuldFAjandek and
        // kuldFAruminta set it is "31,32".
        String result = String.join(",", aruk);

        // Only a null magyarazat skips this step. Example: kuldFAjandek and kuldFEgyeb set with a
        // 60-character magyarazat gives "31,999 " plus its first 45 characters. StringUtils.left
        // returns shorter text unchanged, so the longest result is 64 characters: 18 for all six
        // codes with commas, one space and 45 of text.
        if (this.getMagyarazat() != null && this.kuldFEgyeb != null && this.kuldFEgyeb) result = result.concat(" ").concat(StringUtils.left(this.getMagyarazat(), 45));

        return result;
    }

    public void setIdFranking(final Integer idFranking) {
        this.idFranking = idFranking;
    }

    // The value is kept, but getAruTartalom does not return it; that getter derives its result
    // from the flags and magyarazat.
    public void setAruTartalom(final String aruTartalom) {
        this.aruTartalom = aruTartalom;
    }

    public void setExportEng(final String exportEng) {
        this.exportEng = exportEng;
    }

    public void setFeladoVamhivatkozasiSzama(final String feladoVamhivatkozasiSzama) {
        this.feladoVamhivatkozasiSzama = feladoVamhivatkozasiSzama;
    }

    public void setFeladoCeg(final String feladoCeg) {
        this.feladoCeg = feladoCeg;
    }

    public void setFeladoNev(final String feladoNev) {
        this.feladoNev = feladoNev;
    }

    public void setFeladoUtca(final String feladoUtca) {
        this.feladoUtca = feladoUtca;
    }

    public void setFeladoIranyitoszam(final String feladoIranyitoszam) {
        this.feladoIranyitoszam = feladoIranyitoszam;
    }

    public void setFeladoVaros(final String feladoVaros) {
        this.feladoVaros = feladoVaros;
    }

    public void setFeladoOrszag(final String feladoOrszag) {
        this.feladoOrszag = feladoOrszag;
    }

    public void setCimzettNev(final String cimzettNev) {
        this.cimzettNev = cimzettNev;
    }

    public void setCimzettCeg(final String cimzettCeg) {
        this.cimzettCeg = cimzettCeg;
    }

    public void setCimzettUtca(final String cimzettUtca) {
        this.cimzettUtca = cimzettUtca;
    }

    public void setCimzettIranyitoszam(final String cimzettIranyitoszam) {
        this.cimzettIranyitoszam = cimzettIranyitoszam;
    }

    public void setCimzettVaros(final String cimzettVaros) {
        this.cimzettVaros = cimzettVaros;
    }

    public void setCimzettOrszag(final String cimzettOrszag) {
        this.cimzettOrszag = cimzettOrszag;
    }

    public void setImportorHivszam(final String importorHivszam) {
        this.importorHivszam = importorHivszam;
    }

    public void setImportorTelEmail(final String importorTelEmail) {
        this.importorTelEmail = importorTelEmail;
    }

    public void setTeljesBruttoSuly(final String teljesBruttoSuly) {
        this.teljesBruttoSuly = teljesBruttoSuly;
    }

    // Accepts null as well as TRUE and FALSE; getAruTartalom reads null as false, while equals and
    // hashCode treat it as a distinct value.
    public void setKuldFAjandek(final Boolean kuldFAjandek) {
        this.kuldFAjandek = kuldFAjandek;
    }

    public void setKuldFDokumentum(final Boolean kuldFDokumentum) {
        this.kuldFDokumentum = kuldFDokumentum;
    }

    public void setKuldFAruminta(final Boolean kuldFAruminta) {
        this.kuldFAruminta = kuldFAruminta;
    }

    public void setKuldFVisszakuldottAru(final Boolean kuldFVisszakuldottAru) {
        this.kuldFVisszakuldottAru = kuldFVisszakuldottAru;
    }

    // Switching this flag also decides whether the first 45 characters of magyarazat are appended
    // in getAruTartalom.
    public void setKuldFEgyeb(final Boolean kuldFEgyeb) {
        this.kuldFEgyeb = kuldFEgyeb;
    }

    public void setKuldFEladottAru(final Boolean kuldFEladottAru) {
        this.kuldFEladottAru = kuldFEladottAru;
    }

    // Changing this also changes getAruTartalom while kuldFEgyeb is true, and therefore equals,
    // hashCode and toString.
    public void setMagyarazat(final String magyarazat) {
        this.magyarazat = magyarazat;
    }

    public void setMegjegyzesek(final String megjegyzesek) {
        this.megjegyzesek = megjegyzesek;
    }

    @Override
    public boolean equals(final Object o) {
        // The checks run in this order: identity shortcut, type test, then canEqual on the other
        // object, so that a subclass overriding canEqual can refuse equality and keep the relation
        // symmetric.
        if (o == this) return true;
        if (!(o instanceof VamaruCn23Model)) return false;
        final VamaruCn23Model other = (VamaruCn23Model) o;
        if (!other.canEqual((Object) this)) return false;
        // Inherited state from Model must match before any field declared here is compared.
        if (!super.equals(o)) return false;
        final Object this$idFranking = this.getIdFranking();
        final Object other$idFranking = other.getIdFranking();
        // The same null-safe comparison repeats for each field: two nulls count as equal, one null
        // does not, and otherwise the values' own equals decides.
        if (this$idFranking == null ? other$idFranking != null : !this$idFranking.equals(other$idFranking)) return false;
        final Object this$kuldFAjandek = this.getKuldFAjandek();
        final Object other$kuldFAjandek = other.getKuldFAjandek();
        // Compares the flag objects, so a null flag and a FALSE flag differ here even though
        // getAruTartalom treats them alike.
        if (this$kuldFAjandek == null ? other$kuldFAjandek != null : !this$kuldFAjandek.equals(other$kuldFAjandek)) return false;
        final Object this$kuldFDokumentum = this.getKuldFDokumentum();
        final Object other$kuldFDokumentum = other.getKuldFDokumentum();
        if (this$kuldFDokumentum == null ? other$kuldFDokumentum != null : !this$kuldFDokumentum.equals(other$kuldFDokumentum))
            return false;
        final Object this$kuldFAruminta = this.getKuldFAruminta();
        final Object other$kuldFAruminta = other.getKuldFAruminta();
        if (this$kuldFAruminta == null ? other$kuldFAruminta != null : !this$kuldFAruminta.equals(other$kuldFAruminta))
            return false;
        final Object this$kuldFVisszakuldottAru = this.getKuldFVisszakuldottAru();
        final Object other$kuldFVisszakuldottAru = other.getKuldFVisszakuldottAru();
        if (this$kuldFVisszakuldottAru == null ? other$kuldFVisszakuldottAru != null : !this$kuldFVisszakuldottAru.equals(other$kuldFVisszakuldottAru))
            return false;
        final Object this$kuldFEgyeb = this.getKuldFEgyeb();
        final Object other$kuldFEgyeb = other.getKuldFEgyeb();
        if (this$kuldFEgyeb == null ? other$kuldFEgyeb != null : !this$kuldFEgyeb.equals(other$kuldFEgyeb)) return false;
        final Object this$kuldFEladottAru = this.getKuldFEladottAru();
        final Object other$kuldFEladottAru = other.getKuldFEladottAru();
        if (this$kuldFEladottAru == null ? other$kuldFEladottAru != null : !this$kuldFEladottAru.equals(other$kuldFEladottAru))
            return false;
        // Compares the derived string, not the stored field: two objects whose setAruTartalom
        // values differ but whose flags and magyarazat match are equal here.
        final Object this$aruTartalom = this.getAruTartalom();
        final Object other$aruTartalom = other.getAruTartalom();
        if (this$aruTartalom == null ? other$aruTartalom != null : !this$aruTartalom.equals(other$aruTartalom))
            return false;
        final Object this$exportEng = this.getExportEng();
        final Object other$exportEng = other.getExportEng();
        if (this$exportEng == null ? other$exportEng != null : !this$exportEng.equals(other$exportEng)) return false;
        final Object this$feladoVamhivatkozasiSzama = this.getFeladoVamhivatkozasiSzama();
        final Object other$feladoVamhivatkozasiSzama = other.getFeladoVamhivatkozasiSzama();
        if (this$feladoVamhivatkozasiSzama == null ? other$feladoVamhivatkozasiSzama != null : !this$feladoVamhivatkozasiSzama.equals(other$feladoVamhivatkozasiSzama))
            return false;
        final Object this$feladoCeg = this.getFeladoCeg();
        final Object other$feladoCeg = other.getFeladoCeg();
        if (this$feladoCeg == null ? other$feladoCeg != null : !this$feladoCeg.equals(other$feladoCeg)) return false;
        final Object this$feladoNev = this.getFeladoNev();
        final Object other$feladoNev = other.getFeladoNev();
        if (this$feladoNev == null ? other$feladoNev != null : !this$feladoNev.equals(other$feladoNev)) return false;
        final Object this$feladoUtca = this.getFeladoUtca();
        final Object other$feladoUtca = other.getFeladoUtca();
        if (this$feladoUtca == null ? other$feladoUtca != null : !this$feladoUtca.equals(other$feladoUtca)) return false;
        final Object this$feladoIranyitoszam = this.getFeladoIranyitoszam();
        final Object other$feladoIranyitoszam = other.getFeladoIranyitoszam();
        if (this$feladoIranyitoszam == null ? other$feladoIranyitoszam != null : !this$feladoIranyitoszam.equals(other$feladoIranyitoszam))
            return false;
        final Object this$feladoVaros = this.getFeladoVaros();
        final Object other$feladoVaros = other.getFeladoVaros();
        if (this$feladoVaros == null ? other$feladoVaros != null : !this$feladoVaros.equals(other$feladoVaros))
            return false;
        final Object this$feladoOrszag = this.getFeladoOrszag();
        final Object other$feladoOrszag = other.getFeladoOrszag();
        if (this$feladoOrszag == null ? other$feladoOrszag != null : !this$feladoOrszag.equals(other$feladoOrszag))
            return false;
        final Object this$cimzettNev = this.getCimzettNev();
        final Object other$cimzettNev = other.getCimzettNev();
        if (this$cimzettNev == null ? other$cimzettNev != null : !this$cimzettNev.equals(other$cimzettNev)) return false;
        final Object this$cimzettCeg = this.getCimzettCeg();
        final Object other$cimzettCeg = other.getCimzettCeg();
        if (this$cimzettCeg == null ? other$cimzettCeg != null : !this$cimzettCeg.equals(other$cimzettCeg)) return false;
        final Object this$cimzettUtca = this.getCimzettUtca();
        final Object other$cimzettUtca = other.getCimzettUtca();
        if (this$cimzettUtca == null ? other$cimzettUtca != null : !this$cimzettUtca.equals(other$cimzettUtca))
            return false;
        final Object this$cimzettIranyitoszam = this.getCimzettIranyitoszam();
        final Object other$cimzettIranyitoszam = other.getCimzettIranyitoszam();
        if (this$cimzettIranyitoszam == null ? other$cimzettIranyitoszam != null : !this$cimzettIranyitoszam.equals(other$cimzettIranyitoszam))
            return false;
        final Object this$cimzettVaros = this.getCimzettVaros();
        final Object other$cimzettVaros = other.getCimzettVaros();
        if (this$cimzettVaros == null ? other$cimzettVaros != null : !this$cimzettVaros.equals(other$cimzettVaros))
            return false;
        final Object this$cimzettOrszag = this.getCimzettOrszag();
        final Object other$cimzettOrszag = other.getCimzettOrszag();
        if (this$cimzettOrszag == null ? other$cimzettOrszag != null : !this$cimzettOrszag.equals(other$cimzettOrszag))
            return false;
        final Object this$importorHivszam = this.getImportorHivszam();
        final Object other$importorHivszam = other.getImportorHivszam();
        if (this$importorHivszam == null ? other$importorHivszam != null : !this$importorHivszam.equals(other$importorHivszam))
            return false;
        final Object this$importorTelEmail = this.getImportorTelEmail();
        final Object other$importorTelEmail = other.getImportorTelEmail();
        if (this$importorTelEmail == null ? other$importorTelEmail != null : !this$importorTelEmail.equals(other$importorTelEmail))
            return false;
        final Object this$teljesBruttoSuly = this.getTeljesBruttoSuly();
        final Object other$teljesBruttoSuly = other.getTeljesBruttoSuly();
        if (this$teljesBruttoSuly == null ? other$teljesBruttoSuly != null : !this$teljesBruttoSuly.equals(other$teljesBruttoSuly))
            return false;
        // The stored value is already truncated, so objects given "10.5" and "10.9" compare equal
        // on this field.
        final Object this$osszertek = this.getOsszertek();
        final Object other$osszertek = other.getOsszertek();
        if (this$osszertek == null ? other$osszertek != null : !this$osszertek.equals(other$osszertek)) return false;
        final Object this$magyarazat = this.getMagyarazat();
        final Object other$magyarazat = other.getMagyarazat();
        if (this$magyarazat == null ? other$magyarazat != null : !this$magyarazat.equals(other$magyarazat))
            return false;
        final Object this$megjegyzesek = this.getMegjegyzesek();
        final Object other$megjegyzesek = other.getMegjegyzesek();
        if (this$megjegyzesek == null ? other$megjegyzesek != null : !this$megjegyzesek.equals(other$megjegyzesek))
            return false;
        // Reached only when the inherited state and every field compared above match.
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // Returns true for this class and any subclass, so equals accepts a subclass instance
        // unless that subclass overrides canEqual.
        return other instanceof VamaruCn23Model;
    }

    @Override
    public int hashCode() {
        // Each step computes result * 59 plus the field's hash, or 43 for null, and int overflow
        // wraps silently. Example: seeded with h, a null idFranking gives h * 59 + 43; a FALSE
        // kuldFAjandek then multiplies by 59 again and adds 1237.
        final int PRIME = 59;
        // Starting from the inherited hash keeps this consistent with equals, which also requires
        // super.equals to hold.
        int result = super.hashCode();
        final Object $idFranking = this.getIdFranking();
        result = result * PRIME + ($idFranking == null ? 43 : $idFranking.hashCode());
        final Object $kuldFAjandek = this.getKuldFAjandek();
        // Boolean hashes are 1231 for TRUE and 1237 for FALSE, and null contributes 43, so all
        // three flag states shift the result differently.
        result = result * PRIME + ($kuldFAjandek == null ? 43 : $kuldFAjandek.hashCode());
        final Object $kuldFDokumentum = this.getKuldFDokumentum();
        result = result * PRIME + ($kuldFDokumentum == null ? 43 : $kuldFDokumentum.hashCode());
        final Object $kuldFAruminta = this.getKuldFAruminta();
        result = result * PRIME + ($kuldFAruminta == null ? 43 : $kuldFAruminta.hashCode());
        final Object $kuldFVisszakuldottAru = this.getKuldFVisszakuldottAru();
        result = result * PRIME + ($kuldFVisszakuldottAru == null ? 43 : $kuldFVisszakuldottAru.hashCode());
        final Object $kuldFEgyeb = this.getKuldFEgyeb();
        result = result * PRIME + ($kuldFEgyeb == null ? 43 : $kuldFEgyeb.hashCode());
        final Object $kuldFEladottAru = this.getKuldFEladottAru();
        result = result * PRIME + ($kuldFEladottAru == null ? 43 : $kuldFEladottAru.hashCode());
        // Hashes the derived string, the same value equals compares, so equal objects get equal
        // hashes.
        final Object $aruTartalom = this.getAruTartalom();
        result = result * PRIME + ($aruTartalom == null ? 43 : $aruTartalom.hashCode());
        final Object $exportEng = this.getExportEng();
        result = result * PRIME + ($exportEng == null ? 43 : $exportEng.hashCode());
        final Object $feladoVamhivatkozasiSzama = this.getFeladoVamhivatkozasiSzama();
        result = result * PRIME + ($feladoVamhivatkozasiSzama == null ? 43 : $feladoVamhivatkozasiSzama.hashCode());
        final Object $feladoCeg = this.getFeladoCeg();
        result = result * PRIME + ($feladoCeg == null ? 43 : $feladoCeg.hashCode());
        final Object $feladoNev = this.getFeladoNev();
        result = result * PRIME + ($feladoNev == null ? 43 : $feladoNev.hashCode());
        final Object $feladoUtca = this.getFeladoUtca();
        result = result * PRIME + ($feladoUtca == null ? 43 : $feladoUtca.hashCode());
        final Object $feladoIranyitoszam = this.getFeladoIranyitoszam();
        result = result * PRIME + ($feladoIranyitoszam == null ? 43 : $feladoIranyitoszam.hashCode());
        final Object $feladoVaros = this.getFeladoVaros();
        result = result * PRIME + ($feladoVaros == null ? 43 : $feladoVaros.hashCode());
        final Object $feladoOrszag = this.getFeladoOrszag();
        result = result * PRIME + ($feladoOrszag == null ? 43 : $feladoOrszag.hashCode());
        final Object $cimzettNev = this.getCimzettNev();
        result = result * PRIME + ($cimzettNev == null ? 43 : $cimzettNev.hashCode());
        final Object $cimzettCeg = this.getCimzettCeg();
        result = result * PRIME + ($cimzettCeg == null ? 43 : $cimzettCeg.hashCode());
        final Object $cimzettUtca = this.getCimzettUtca();
        result = result * PRIME + ($cimzettUtca == null ? 43 : $cimzettUtca.hashCode());
        final Object $cimzettIranyitoszam = this.getCimzettIranyitoszam();
        result = result * PRIME + ($cimzettIranyitoszam == null ? 43 : $cimzettIranyitoszam.hashCode());
        final Object $cimzettVaros = this.getCimzettVaros();
        result = result * PRIME + ($cimzettVaros == null ? 43 : $cimzettVaros.hashCode());
        final Object $cimzettOrszag = this.getCimzettOrszag();
        result = result * PRIME + ($cimzettOrszag == null ? 43 : $cimzettOrszag.hashCode());
        final Object $importorHivszam = this.getImportorHivszam();
        result = result * PRIME + ($importorHivszam == null ? 43 : $importorHivszam.hashCode());
        final Object $importorTelEmail = this.getImportorTelEmail();
        result = result * PRIME + ($importorTelEmail == null ? 43 : $importorTelEmail.hashCode());
        final Object $teljesBruttoSuly = this.getTeljesBruttoSuly();
        result = result * PRIME + ($teljesBruttoSuly == null ? 43 : $teljesBruttoSuly.hashCode());
        final Object $osszertek = this.getOsszertek();
        result = result * PRIME + ($osszertek == null ? 43 : $osszertek.hashCode());
        final Object $magyarazat = this.getMagyarazat();
        result = result * PRIME + ($magyarazat == null ? 43 : $magyarazat.hashCode());
        final Object $megjegyzesek = this.getMegjegyzesek();
        // The hash depends on the order of these steps; reordering them changes every hash value
        // but still gives equal objects equal hashes.
        result = result * PRIME + ($megjegyzesek == null ? 43 : $megjegyzesek.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Every value comes through its getter, so aruTartalom appears as the derived code list
        // and osszertek in its truncated form; null fields print as "null".
        return "VamaruCn23Model(super=" + super.toString() + ", idFranking=" + this.getIdFranking() + ", aruTartalom=" + this.getAruTartalom() + ", exportEng=" + this.getExportEng() + ", feladoVamhivatkozasiSzama=" + this.getFeladoVamhivatkozasiSzama() + ", feladoCeg=" + this.getFeladoCeg() + ", feladoNev=" + this.getFeladoNev() + ", feladoUtca=" + this.getFeladoUtca() + ", feladoIranyitoszam=" + this.getFeladoIranyitoszam() + ", feladoVaros=" + this.getFeladoVaros() + ", feladoOrszag=" + this.getFeladoOrszag() + ", cimzettNev=" + this.getCimzettNev() + ", cimzettCeg=" + this.getCimzettCeg() + ", cimzettUtca=" + this.getCimzettUtca() + ", cimzettIranyitoszam=" + this.getCimzettIranyitoszam() + ", cimzettVaros=" + this.getCimzettVaros() + ", cimzettOrszag=" + this.getCimzettOrszag() + ", importorHivszam=" + this.getImportorHivszam() + ", importorTelEmail=" + this.getImportorTelEmail() + ", teljesBruttoSuly=" + this.getTeljesBruttoSuly() + ", osszertek=" + this.getOsszertek() + ", kuldFAjandek=" + this.getKuldFAjandek() + ", kuldFDokumentum=" + this.getKuldFDokumentum() + ", kuldFAruminta=" + this.getKuldFAruminta() + ", kuldFVisszakuldottAru=" + this.getKuldFVisszakuldottAru() + ", kuldFEgyeb=" + this.getKuldFEgyeb() + ", kuldFEladottAru=" + this.getKuldFEladottAru() + ", magyarazat=" + this.getMagyarazat() + ", megjegyzesek=" + this.getMegjegyzesek() + ")";
    }
}
