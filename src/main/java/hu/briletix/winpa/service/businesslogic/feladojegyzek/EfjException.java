/*
 * Checked exception that carries a message and, optionally, the franking id it concerns. The id
 * stays null when the one-argument constructor is used.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

public class EfjException extends Exception {
    private static final long serialVersionUID = 1L;

    public final Integer idFranking;

    public EfjException(String message, Integer idFranking) {
        super(message);
        this.idFranking = idFranking;
    }

    public EfjException(String message) {
        super(message);
        this.idFranking = null;
    }
}
