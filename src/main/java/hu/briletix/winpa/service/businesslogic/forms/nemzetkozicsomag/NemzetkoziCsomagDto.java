/*
 * A subclass of VamaruNyilatkozatDto that adds nine fields, each with a getter and setter, and is
 * bound to XML as a root element. Because JAXB reads the fields directly, the XML output holds
 * exactly what the fields hold, whether or not the accessors are used.
 */
package hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag;

import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.VamaruNyilatkozatDto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode first call the superclass versions, so two instances match only if their
 * inherited fields also match.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NemzetkoziCsomagDto extends VamaruNyilatkozatDto {
    /**
     * The fields have package access, so other classes in this package can read and write them
     * without going through the setters.
     */
    String humanReadableRagszam;
    String ragszamPngBase64;

    String feladoTelefon;
    String feladoEmail;
    String cimzettTelefon;
    String cimzettEmail;
    String giroSzamlaszam;
    /**
     * These three fields use wrapper types, so an unset value stays null rather than false or 0.
     * JAXB leaves null fields out of the XML by default, and code that unboxes them without a null
     * check throws NullPointerException.
     */
    Boolean elsobbsegi;
    Float erteknyilvanitas;
    Float utanvetel;
    String tipus;

    public String getHumanReadableRagszam() {
        return humanReadableRagszam;
    }

    public String getRagszamPngBase64() {
        return ragszamPngBase64;
    }

    public String getFeladoTelefon() {
        return feladoTelefon;
    }

    public String getFeladoEmail() {
        return feladoEmail;
    }

    public String getCimzettTelefon() {
        return cimzettTelefon;
    }

    public String getCimzettEmail() {
        return cimzettEmail;
    }

    public String getGiroSzamlaszam() {
        return giroSzamlaszam;
    }

    public Boolean getElsobbsegi() {
        return elsobbsegi;
    }

    public Float getErteknyilvanitas() {
        return erteknyilvanitas;
    }

    public Float getUtanvetel() {
        return utanvetel;
    }

    public String getTipus() {
        return tipus;
    }

    public void setHumanReadableRagszam(String humanReadableRagszam) {
        this.humanReadableRagszam = humanReadableRagszam;
    }

    public void setRagszamPngBase64(String ragszamPngBase64) {
        this.ragszamPngBase64 = ragszamPngBase64;
    }

    public void setFeladoTelefon(String feladoTelefon) {
        this.feladoTelefon = feladoTelefon;
    }

    public void setFeladoEmail(String feladoEmail) {
        this.feladoEmail = feladoEmail;
    }

    public void setCimzettTelefon(String cimzettTelefon) {
        this.cimzettTelefon = cimzettTelefon;
    }

    public void setCimzettEmail(String cimzettEmail) {
        this.cimzettEmail = cimzettEmail;
    }

    public void setGiroSzamlaszam(String giroSzamlaszam) {
        this.giroSzamlaszam = giroSzamlaszam;
    }

    public void setElsobbsegi(Boolean elsobbsegi) {
        this.elsobbsegi = elsobbsegi;
    }

    public void setErteknyilvanitas(Float erteknyilvanitas) {
        this.erteknyilvanitas = erteknyilvanitas;
    }

    public void setUtanvetel(Float utanvetel) {
        this.utanvetel = utanvetel;
    }

    public void setTipus(String tipus) {
        this.tipus = tipus;
    }
}
