/*
 * Checked exception with a fixed serial version id and an optional message.
 */
package hu.briletix.winpa.service.businesslogic.ptm.exceptions;

public class ExceptionTipus extends Exception {

	public ExceptionTipus(){

	}
	
	public ExceptionTipus(String msg)
	{
		super(msg);
	}
	
	private static final long serialVersionUID = -1349735072059964361L;

}
