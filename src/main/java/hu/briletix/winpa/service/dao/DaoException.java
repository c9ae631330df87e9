/*
 * Checked exception carrying a message and, through the second constructor, the underlying cause.
 */
package hu.briletix.winpa.service.dao;

public class DaoException extends Exception {

	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
