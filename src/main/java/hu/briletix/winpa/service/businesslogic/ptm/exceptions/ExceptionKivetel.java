/*
 * Checked exception that callers can raise with or without a detail message.
 */
package hu.briletix.winpa.service.businesslogic.ptm.exceptions;

public class ExceptionKivetel extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionKivetel(){
		
	}
	
	public ExceptionKivetel(String msg){
		super(msg);
	}
	
}
