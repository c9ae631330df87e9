/*
 * Checked exception built either empty or with a detail message.
 */
package hu.briletix.winpa.service.businesslogic.ptm.exceptions;

public class ExceptionHely extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionHely(){
		
	}
	
	public ExceptionHely(String msg){
		super(msg);
	}
	
}
