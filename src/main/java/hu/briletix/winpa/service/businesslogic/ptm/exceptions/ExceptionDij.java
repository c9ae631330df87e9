/*
 * Checked exception that callers create with or without a detail message.
 */
package hu.briletix.winpa.service.businesslogic.ptm.exceptions;

public class ExceptionDij extends Exception {

	private static final long serialVersionUID = 1l;

	public ExceptionDij(){
		
	}
	
	public ExceptionDij(String msg){
		super(msg);
	}
	
}
