/*
 * Extends a shipment with error text, info text and lists of selectable types, locations and
 * services. Lombok generates the accessors, and equality and hash code also take in the parent's
 * fields.
 */
package hu.briletix.winpa.service.businesslogic.ptm.dto;

import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode( callSuper = true )
public class PtmKuldemenyDto extends PtmKuldemeny {

	private String hiba;
	private List<String> valaszthatoTipusok;
	private List<String> valaszthatoHelyek = new ArrayList<>();
	private List<String> valaszthatoSzolgaltatasok = new ArrayList<>();
	private String kuldemenyInfo;
	

	
	/**
	 * The three selectable lists start empty, so callers can add items without first checking for
	 * null.
	 */
	public PtmKuldemenyDto() throws ExceptionHely, ExceptionTipus 
	{
		this.valaszthatoTipusok = new ArrayList<>();
	}
	
}
