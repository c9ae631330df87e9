/*
 * Checked exception built either with no arguments or with a message.
 */
package hu.briletix.winpa.service.businesslogic.ptm.exceptions;

public class ExceptionSuly extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionSuly(){
		
	}
	
	public ExceptionSuly(String msg){
		super(msg);
	}
	
}
