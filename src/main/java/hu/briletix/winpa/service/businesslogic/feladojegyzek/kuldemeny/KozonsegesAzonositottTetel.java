package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.model.VamaruDokumentumModel;
import hu.briletix.winpa.model.VamaruVamadatModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(Include.NON_EMPTY)
public abstract class KozonsegesAzonositottTetel extends EfjKuldemeny {
	private String sorszam;
	private String alapszolg;

	private String azonosito;

	private String suly;

	private String kulonszolgok;

	private String vakokIrasa;

	private String meret;

	private String dij;

	private String vamErtek;
	private String exportEng;

	private String valutanem;
	private String aruTartalom;

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "vam_adatok")
	List<VamaruVamadatModel> vamAdatok;

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "documents")
	List<VamaruDokumentumModel> documents;

	private String gepreAlkalmassag;

	/**
	 * Empty on purpose here; the method exists so callers can invoke it on any item.
	 */
	public void validateLengths() {
	}

	// keeps only the two-letter country code of each item
	public void setVamAdatok(List<VamaruVamadatModel> vamAdatok) {
		// Cuts each longer country code to its first two characters, changing the given items in
		// place; null or shorter codes are kept as they are. A null list throws.
		vamAdatok.forEach(va -> {
			if (va.getAruOrszag() != null && va.getAruOrszag().length() > 2) {
				va.setAruOrszag(va.getAruOrszag().substring(0, 2));
			}
		});
		this.vamAdatok = vamAdatok;
	}
}
