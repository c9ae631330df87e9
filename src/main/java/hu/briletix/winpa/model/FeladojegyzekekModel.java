/*
 * Holds one record of named sender, post-office and agreement data as a validated bean, with
 * Jakarta Bean Validation constraints on the fields and plain getters and setters. The constraints
 * are only declarations: setters store any value, and the limits apply only when a validator
 * checks the object. The equals, hashCode and toString methods each first defer to the superclass
 * and then cover all 25 fields of this class through the getters. Any new field must therefore be
 * added to all three methods, or equal objects could hash differently.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Date;

public class FeladojegyzekekModel extends Model {

    @NotBlank(message = "A név nem lehet üres.")
    @Size(max = 255, message = "A név maximális hossza {max} karakter lehet.")
    String jegyzekNev;
    @NotBlank(message = "A feladó nem lehet üres.")
    @Size(max = 255, message = "A feladó maximális hossza {max} karakter lehet.")
    String feladoNev;

    @NotBlank(message = "A település nem lehet üres.")
    @Size(max = 255, message = "A település maximális hossza {max} karakter lehet.")
    String feladoTelepules;
    @NotBlank(message = "A cím nem lehet üres.")
    @Size(max = 255, message = "A cím maximális hossza {max} karakter lehet.")
    String feladoCim;
    /**
     * This postcode is limited to 10 chars, while postaIrsz below allows 16, so one value can pass
     * there and fail here.
     */
    @NotBlank(message = "Az irányítószám nem lehet üres.")
    @Size(max = 10, message = "Az irányítószám maximális hossza {max} karakter lehet.")
    String feladoIrsz;
    /**
     * This field and megallapodasszam are both required and capped at 16 chars.
     */
    @NotBlank(message = "Az ügyfélazonosító nem lehet üres.")
    @Size(max = 16, message = "Az ügyfélazonosító maximális hossza {max} karakter lehet.")
    String ugyfelazonosito;
    @NotBlank(message = "A megállapodásszám nem lehet üres.")
    @Size(max = 16, message = "A megállapodásszám maximális hossza {max} karakter lehet.")
    String megallapodasszam;
    /**
     * The six Date fields carry no constraint and may stay null. equals compares them through
     * Date.equals, which matches on the millisecond timestamp.
     */
    Date megnyitas;
    Date lezaras;
    Date feladas;
    Date nyomtatas;
    Date mentes;
    Date tomegesites;

    @NotBlank(message = "A posta neve nem lehet üres.")
    @Size(max = 255, message = "A posta neve maximális hossza {max} karakter lehet.")
    String postaNev;
    @NotBlank(message = "A posta irányítószáma nem lehet üres.")
    @Size(max = 16, message = "A posta irányítószám maximális hossza {max} karakter lehet.")
    String postaIrsz;

    @Min(value = 0)
    @Max(value = Integer.MAX_VALUE)
    Integer darabszam;

    /**
     * The fee is a Float, so equals uses Float.equals: NaN equals NaN, and 0.0f differs from
     * -0.0f.
     */
    @Min(value = 0)
    @Max(value = Integer.MAX_VALUE)
    Float dij;

    /**
     * This field is optional: null and empty text both pass, and only length over 254 fails.
     */
    @Size(max = 254, message = "Az engedélyek maximális hossza {max} karakter lehet.")
    String engedelyek;

    /**
     * No constraint applies, so tipus may be null; equals and hashCode handle that case.
     */
    EfjType tipus;

    /**
     * The file name and path share the same optional 100-char limit.
     */
    @Size(max = 100, message = "Az XML fájl név maximális hossza {max} karakter lehet.")
    String xmlFileName;

    @Size(max = 100, message = "Az XML útvonal maximális hossza {max} karakter lehet.")
    String xmlFilePath;

    @NotNull
    Integer idPortfolio;

    /**
     * This is a separate field from megallapodasszam, with a 10-char limit, and equals compares
     * both of them.
     */
    @Size(max = 10, message = "Az megállapodás számának maximális hossza {max} karakter lehet.")
    String idMegallapodas;

    /**
     * Only the length is checked; the address format is not validated.
     */
    @Size(max = 200, message = "A feladó emailcím maximális hossza {max} karakter lehet.")
    String feladoEmail;

    /**
     * A new instance starts as false, but setKonszolidator(null) is accepted, so readers must
     * allow null.
     */
    Boolean konszolidator = false;

    /**
     * The getters return the raw fields, and equals, hashCode and toString read through them. A
     * subclass that overrides a getter therefore changes all three methods.
     */
    public String getJegyzekNev() {
        return this.jegyzekNev;
    }

    public String getFeladoNev() {
        return this.feladoNev;
    }

    public String getFeladoTelepules() {
        return this.feladoTelepules;
    }

    public String getFeladoCim() {
        return this.feladoCim;
    }

    public String getFeladoIrsz() {
        return this.feladoIrsz;
    }

    public String getUgyfelazonosito() {
        return this.ugyfelazonosito;
    }

    public String getMegallapodasszam() {
        return this.megallapodasszam;
    }

    public Date getMegnyitas() {
        return this.megnyitas;
    }

    public Date getLezaras() {
        return this.lezaras;
    }

    public Date getFeladas() {
        return this.feladas;
    }

    public Date getNyomtatas() {
        return this.nyomtatas;
    }

    public Date getMentes() {
        return this.mentes;
    }

    public Date getTomegesites() {
        return this.tomegesites;
    }

    public String getPostaNev() {
        return this.postaNev;
    }

    public String getPostaIrsz() {
        return this.postaIrsz;
    }

    public Integer getDarabszam() {
        return this.darabszam;
    }

    public Float getDij() {
        return this.dij;
    }

    public String getEngedelyek() {
        return this.engedelyek;
    }

    public EfjType getTipus() {
        return this.tipus;
    }

    public String getXmlFileName() {
        return this.xmlFileName;
    }

    public String getXmlFilePath() {
        return this.xmlFilePath;
    }

    public Integer getIdPortfolio() {
        return this.idPortfolio;
    }

    public String getIdMegallapodas() {
        return this.idMegallapodas;
    }

    public String getFeladoEmail() {
        return this.feladoEmail;
    }

    public Boolean getKonszolidator() {
        return this.konszolidator;
    }

    public void setJegyzekNev(final String jegyzekNev) {
        this.jegyzekNev = jegyzekNev;
    }

    public void setFeladoNev(final String feladoNev) {
        this.feladoNev = feladoNev;
    }

    public void setFeladoTelepules(final String feladoTelepules) {
        this.feladoTelepules = feladoTelepules;
    }

    public void setFeladoCim(final String feladoCim) {
        this.feladoCim = feladoCim;
    }

    public void setFeladoIrsz(final String feladoIrsz) {
        this.feladoIrsz = feladoIrsz;
    }

    public void setUgyfelazonosito(final String ugyfelazonosito) {
        this.ugyfelazonosito = ugyfelazonosito;
    }

    public void setMegallapodasszam(final String megallapodasszam) {
        this.megallapodasszam = megallapodasszam;
    }

    public void setMegnyitas(final Date megnyitas) {
        this.megnyitas = megnyitas;
    }

    public void setLezaras(final Date lezaras) {
        this.lezaras = lezaras;
    }

    public void setFeladas(final Date feladas) {
        this.feladas = feladas;
    }

    public void setNyomtatas(final Date nyomtatas) {
        this.nyomtatas = nyomtatas;
    }

    public void setMentes(final Date mentes) {
        this.mentes = mentes;
    }

    public void setTomegesites(final Date tomegesites) {
        this.tomegesites = tomegesites;
    }

    public void setPostaNev(final String postaNev) {
        this.postaNev = postaNev;
    }

    public void setPostaIrsz(final String postaIrsz) {
        this.postaIrsz = postaIrsz;
    }

    public void setDarabszam(final Integer darabszam) {
        this.darabszam = darabszam;
    }

    public void setDij(final Float dij) {
        this.dij = dij;
    }

    public void setEngedelyek(final String engedelyek) {
        this.engedelyek = engedelyek;
    }

    public void setTipus(final EfjType tipus) {
        this.tipus = tipus;
    }

    public void setXmlFileName(final String xmlFileName) {
        this.xmlFileName = xmlFileName;
    }

    public void setXmlFilePath(final String xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }

    public void setIdPortfolio(final Integer idPortfolio) {
        this.idPortfolio = idPortfolio;
    }

    public void setIdMegallapodas(final String idMegallapodas) {
        this.idMegallapodas = idMegallapodas;
    }

    public void setFeladoEmail(final String feladoEmail) {
        this.feladoEmail = feladoEmail;
    }

    public void setKonszolidator(final Boolean konszolidator) {
        this.konszolidator = konszolidator;
    }

    /**
     * The method returns false at the first mismatch. Two copies with identical fields are equal
     * only if super.equals also accepts them.
     */
    @Override
    public boolean equals(final Object o) {
        // The same reference is equal without comparing any fields.
        if (o == this) return true;
        // The instanceof test also rejects null, so other is never null after this line.
        if (!(o instanceof FeladojegyzekekModel)) return false;
        final FeladojegyzekekModel other = (FeladojegyzekekModel) o;
        // canEqual keeps equals symmetric. A subclass that overrides canEqual to accept only its
        // own type makes a plain instance unequal to it in both directions.
        if (!other.canEqual((Object) this)) return false;
        // Superclass state is compared before any local field, so a mismatch there ends the check
        // early.
        if (!super.equals(o)) return false;
        final Object this$darabszam = this.getDarabszam();
        final Object other$darabszam = other.getDarabszam();
        // This null-safe pattern, repeated for each field, treats two nulls as equal and a null
        // against a value as different.
        if (this$darabszam == null ? other$darabszam != null : !this$darabszam.equals(other$darabszam)) return false;
        final Object this$dij = this.getDij();
        final Object other$dij = other.getDij();
        if (this$dij == null ? other$dij != null : !this$dij.equals(other$dij)) return false;
        final Object this$idPortfolio = this.getIdPortfolio();
        final Object other$idPortfolio = other.getIdPortfolio();
        if (this$idPortfolio == null ? other$idPortfolio != null : !this$idPortfolio.equals(other$idPortfolio))
            return false;
        final Object this$konszolidator = this.getKonszolidator();
        final Object other$konszolidator = other.getKonszolidator();
        // Because the field can be set to null, a null konszolidator is unequal to false.
        if (this$konszolidator == null ? other$konszolidator != null : !this$konszolidator.equals(other$konszolidator))
            return false;
        final Object this$jegyzekNev = this.getJegyzekNev();
        final Object other$jegyzekNev = other.getJegyzekNev();
        if (this$jegyzekNev == null ? other$jegyzekNev != null : !this$jegyzekNev.equals(other$jegyzekNev))
            return false;
        final Object this$feladoNev = this.getFeladoNev();
        final Object other$feladoNev = other.getFeladoNev();
        if (this$feladoNev == null ? other$feladoNev != null : !this$feladoNev.equals(other$feladoNev)) return false;
        final Object this$feladoTelepules = this.getFeladoTelepules();
        final Object other$feladoTelepules = other.getFeladoTelepules();
        if (this$feladoTelepules == null ? other$feladoTelepules != null : !this$feladoTelepules.equals(other$feladoTelepules))
            return false;
        final Object this$feladoCim = this.getFeladoCim();
        final Object other$feladoCim = other.getFeladoCim();
        if (this$feladoCim == null ? other$feladoCim != null : !this$feladoCim.equals(other$feladoCim)) return false;
        final Object this$feladoIrsz = this.getFeladoIrsz();
        final Object other$feladoIrsz = other.getFeladoIrsz();
        if (this$feladoIrsz == null ? other$feladoIrsz != null : !this$feladoIrsz.equals(other$feladoIrsz))
            return false;
        final Object this$ugyfelazonosito = this.getUgyfelazonosito();
        final Object other$ugyfelazonosito = other.getUgyfelazonosito();
        if (this$ugyfelazonosito == null ? other$ugyfelazonosito != null : !this$ugyfelazonosito.equals(other$ugyfelazonosito))
            return false;
        final Object this$megallapodasszam = this.getMegallapodasszam();
        final Object other$megallapodasszam = other.getMegallapodasszam();
        if (this$megallapodasszam == null ? other$megallapodasszam != null : !this$megallapodasszam.equals(other$megallapodasszam))
            return false;
        final Object this$megnyitas = this.getMegnyitas();
        final Object other$megnyitas = other.getMegnyitas();
        if (this$megnyitas == null ? other$megnyitas != null : !this$megnyitas.equals(other$megnyitas)) return false;
        final Object this$lezaras = this.getLezaras();
        final Object other$lezaras = other.getLezaras();
        if (this$lezaras == null ? other$lezaras != null : !this$lezaras.equals(other$lezaras)) return false;
        final Object this$feladas = this.getFeladas();
        final Object other$feladas = other.getFeladas();
        if (this$feladas == null ? other$feladas != null : !this$feladas.equals(other$feladas)) return false;
        final Object this$nyomtatas = this.getNyomtatas();
        final Object other$nyomtatas = other.getNyomtatas();
        if (this$nyomtatas == null ? other$nyomtatas != null : !this$nyomtatas.equals(other$nyomtatas)) return false;
        final Object this$mentes = this.getMentes();
        final Object other$mentes = other.getMentes();
        if (this$mentes == null ? other$mentes != null : !this$mentes.equals(other$mentes)) return false;
        final Object this$tomegesites = this.getTomegesites();
        final Object other$tomegesites = other.getTomegesites();
        if (this$tomegesites == null ? other$tomegesites != null : !this$tomegesites.equals(other$tomegesites))
            return false;
        final Object this$postaNev = this.getPostaNev();
        final Object other$postaNev = other.getPostaNev();
        if (this$postaNev == null ? other$postaNev != null : !this$postaNev.equals(other$postaNev)) return false;
        final Object this$postaIrsz = this.getPostaIrsz();
        final Object other$postaIrsz = other.getPostaIrsz();
        if (this$postaIrsz == null ? other$postaIrsz != null : !this$postaIrsz.equals(other$postaIrsz)) return false;
        final Object this$engedelyek = this.getEngedelyek();
        final Object other$engedelyek = other.getEngedelyek();
        if (this$engedelyek == null ? other$engedelyek != null : !this$engedelyek.equals(other$engedelyek))
            return false;
        final Object this$tipus = this.getTipus();
        final Object other$tipus = other.getTipus();
        // tipus is compared with its own equals method, so the result depends on that type's
        // implementation.
        if (this$tipus == null ? other$tipus != null : !this$tipus.equals(other$tipus)) return false;
        final Object this$xmlFileName = this.getXmlFileName();
        final Object other$xmlFileName = other.getXmlFileName();
        if (this$xmlFileName == null ? other$xmlFileName != null : !this$xmlFileName.equals(other$xmlFileName))
            return false;
        final Object this$xmlFilePath = this.getXmlFilePath();
        final Object other$xmlFilePath = other.getXmlFilePath();
        if (this$xmlFilePath == null ? other$xmlFilePath != null : !this$xmlFilePath.equals(other$xmlFilePath))
            return false;
        final Object this$idMegallapodas = this.getIdMegallapodas();
        final Object other$idMegallapodas = other.getIdMegallapodas();
        if (this$idMegallapodas == null ? other$idMegallapodas != null : !this$idMegallapodas.equals(other$idMegallapodas))
            return false;
        final Object this$feladoEmail = this.getFeladoEmail();
        final Object other$feladoEmail = other.getFeladoEmail();
        if (this$feladoEmail == null ? other$feladoEmail != null : !this$feladoEmail.equals(other$feladoEmail))
            return false;
        // The method returns true only when the superclass check and all 25 field checks have
        // passed.
        return true;
    }

    /**
     * canEqual accepts any FeladojegyzekekModel, including subclasses, unless a subclass overrides
     * it.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof FeladojegyzekekModel;
    }

    /**
     * hashCode combines the same fields in the same order as equals, so objects that equal each
     * other produce the same hash.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the field's hash, or 43 when the
        // field is null.
        final int PRIME = 59;
        // Starting from the superclass hash keeps superclass state in the result, which matches
        // the super.equals check.
        int result = super.hashCode();
        final Object $darabszam = this.getDarabszam();
        // Worked example: if super.hashCode() is 1 and darabszam is 5, the result becomes 1*59+5 =
        // 64. With a null count it would be 1*59+43 = 102.
        result = result * PRIME + ($darabszam == null ? 43 : $darabszam.hashCode());
        final Object $dij = this.getDij();
        result = result * PRIME + ($dij == null ? 43 : $dij.hashCode());
        final Object $idPortfolio = this.getIdPortfolio();
        result = result * PRIME + ($idPortfolio == null ? 43 : $idPortfolio.hashCode());
        final Object $konszolidator = this.getKonszolidator();
        // Boolean hashes to 1231 for true and 1237 for false, so a null flag (43) hashes
        // differently from false.
        result = result * PRIME + ($konszolidator == null ? 43 : $konszolidator.hashCode());
        final Object $jegyzekNev = this.getJegyzekNev();
        result = result * PRIME + ($jegyzekNev == null ? 43 : $jegyzekNev.hashCode());
        final Object $feladoNev = this.getFeladoNev();
        result = result * PRIME + ($feladoNev == null ? 43 : $feladoNev.hashCode());
        final Object $feladoTelepules = this.getFeladoTelepules();
        result = result * PRIME + ($feladoTelepules == null ? 43 : $feladoTelepules.hashCode());
        final Object $feladoCim = this.getFeladoCim();
        result = result * PRIME + ($feladoCim == null ? 43 : $feladoCim.hashCode());
        final Object $feladoIrsz = this.getFeladoIrsz();
        result = result * PRIME + ($feladoIrsz == null ? 43 : $feladoIrsz.hashCode());
        final Object $ugyfelazonosito = this.getUgyfelazonosito();
        result = result * PRIME + ($ugyfelazonosito == null ? 43 : $ugyfelazonosito.hashCode());
        final Object $megallapodasszam = this.getMegallapodasszam();
        result = result * PRIME + ($megallapodasszam == null ? 43 : $megallapodasszam.hashCode());
        final Object $megnyitas = this.getMegnyitas();
        result = result * PRIME + ($megnyitas == null ? 43 : $megnyitas.hashCode());
        final Object $lezaras = this.getLezaras();
        result = result * PRIME + ($lezaras == null ? 43 : $lezaras.hashCode());
        final Object $feladas = this.getFeladas();
        result = result * PRIME + ($feladas == null ? 43 : $feladas.hashCode());
        final Object $nyomtatas = this.getNyomtatas();
        result = result * PRIME + ($nyomtatas == null ? 43 : $nyomtatas.hashCode());
        final Object $mentes = this.getMentes();
        result = result * PRIME + ($mentes == null ? 43 : $mentes.hashCode());
        final Object $tomegesites = this.getTomegesites();
        result = result * PRIME + ($tomegesites == null ? 43 : $tomegesites.hashCode());
        final Object $postaNev = this.getPostaNev();
        result = result * PRIME + ($postaNev == null ? 43 : $postaNev.hashCode());
        final Object $postaIrsz = this.getPostaIrsz();
        result = result * PRIME + ($postaIrsz == null ? 43 : $postaIrsz.hashCode());
        final Object $engedelyek = this.getEngedelyek();
        result = result * PRIME + ($engedelyek == null ? 43 : $engedelyek.hashCode());
        final Object $tipus = this.getTipus();
        result = result * PRIME + ($tipus == null ? 43 : $tipus.hashCode());
        final Object $xmlFileName = this.getXmlFileName();
        result = result * PRIME + ($xmlFileName == null ? 43 : $xmlFileName.hashCode());
        final Object $xmlFilePath = this.getXmlFilePath();
        result = result * PRIME + ($xmlFilePath == null ? 43 : $xmlFilePath.hashCode());
        final Object $idMegallapodas = this.getIdMegallapodas();
        result = result * PRIME + ($idMegallapodas == null ? 43 : $idMegallapodas.hashCode());
        final Object $feladoEmail = this.getFeladoEmail();
        result = result * PRIME + ($feladoEmail == null ? 43 : $feladoEmail.hashCode());
        // The multiplications overflow int and wrap silently. Only consistency with equals matters
        // here, not the size of the value.
        return result;
    }

    /**
     * toString lists the superclass text first and then every field in declaration order. Null
     * fields print as "null" and dates use Date.toString.
     */
    @Override
    public String toString() {
        return "FeladojegyzekekModel(super=" + super.toString() + ", jegyzekNev=" + this.getJegyzekNev() + ", feladoNev=" + this.getFeladoNev() + ", feladoTelepules=" + this.getFeladoTelepules() + ", feladoCim=" + this.getFeladoCim() + ", feladoIrsz=" + this.getFeladoIrsz() + ", ugyfelazonosito=" + this.getUgyfelazonosito() + ", megallapodasszam=" + this.getMegallapodasszam() + ", megnyitas=" + this.getMegnyitas() + ", lezaras=" + this.getLezaras() + ", feladas=" + this.getFeladas() + ", nyomtatas=" + this.getNyomtatas() + ", mentes=" + this.getMentes() + ", tomegesites=" + this.getTomegesites() + ", postaNev=" + this.getPostaNev() + ", postaIrsz=" + this.getPostaIrsz() + ", darabszam=" + this.getDarabszam() + ", dij=" + this.getDij() + ", engedelyek=" + this.getEngedelyek() + ", tipus=" + this.getTipus() + ", xmlFileName=" + this.getXmlFileName() + ", xmlFilePath=" + this.getXmlFilePath() + ", idPortfolio=" + this.getIdPortfolio() + ", idMegallapodas=" + this.getIdMegallapodas() + ", feladoEmail=" + this.getFeladoEmail() + ", konszolidator=" + this.getKonszolidator() + ")";
    }
}
