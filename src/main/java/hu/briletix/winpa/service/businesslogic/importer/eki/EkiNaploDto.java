package hu.briletix.winpa.service.businesslogic.importer.eki;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Data;

/**
 * The EKI log file (naplo_yyyyMMdd*.xml) read by the snake_case XmlMapper. The root name is not
 * checked; its repeated kezbesitesi_igazolas elements (no wrapper) each name one EKI PDF of the
 * same folder. Elements not modelled here are skipped.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EkiNaploDto {

    /**
     * Without useWrapping = false, Jackson would expect a wrapper element around the entries. A
     * file with no entries leaves list null.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "kezbesitesi_igazolas")
    private List<KezbesitesiIgazolasExportXml> list;
}
