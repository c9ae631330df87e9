/*
 * JAXB-mapped customs declaration for one franking, marshalled field by field, so each field
 * becomes an XML element for the PDF stylesheet to read.
 */
package hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat;

import hu.briletix.winpa.adapter.JaxbDateAdapter;
import hu.briletix.winpa.model.VamaruCn23Model;
import hu.briletix.winpa.model.VamaruDokumentumModel;
import hu.briletix.winpa.model.VamaruVamadatModel;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.Data;

@Data
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VamaruNyilatkozatDto {

    Integer idFranking;
    String ragszam;
    Float postaiDij;

    /**
     * The JaxbDateAdapter converts this field during marshalling, so that adapter decides the
     * date's XML text format.
     */
    @XmlJavaTypeAdapter(JaxbDateAdapter.class)
    Date feladasDatuma;

    VamaruCn23Model cn23Adatok;

    /**
     * List items are written as repeated vamAdat elements with no wrapper element. The
     * dokumentumok list below does the same with dokumentum.
     */
    @XmlElement(name = "vamAdat")
    List<VamaruVamadatModel> vamAdatok;

    @XmlElement(name = "dokumentum")
    List<VamaruDokumentumModel> dokumentumok;

}
