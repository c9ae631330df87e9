/*
 * Wraps the list of Kivetel entries, which the XML mapping reads as repeated kivetel elements with
 * no wrapper element. It also ties each entry to a portfolio.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kivetel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class Kivetelek {

	@Setter
	@Getter
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName = "kivetel")
	private List<Kivetel> kivetelekList;

	@Getter
	@Setter
	@JsonIgnore
	private Portfolio portfolio;
	
	/**
	 * Needs the list to be set first: a null list makes the loop throw NullPointerException.
	 * Stores the portfolio here and on each entry.
	 */
	public void init(Portfolio portfolio)
	{
		this.portfolio = portfolio;
		for (Kivetel kivetel : kivetelekList)
		{
			kivetel.setPortfolio(portfolio);
		}
	}
}
