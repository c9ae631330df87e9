/*
 * Checked exception that callers can create either with no arguments or with a detail message.
 */
package hu.briletix.winpa.service.businesslogic.ptm.exceptions;

public class ExceptionSzolgaltatas extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionSzolgaltatas(){
		
	}
	
	public ExceptionSzolgaltatas(String msg){
		super(msg);
	}
	
}
