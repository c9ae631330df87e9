/*
 * Chooses the builder createEfj uses and the type stored on a record that has none.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

public enum EfjType {
    LEVEL,
    BELF_CSOMAG,
    NEMZ_CSOMAG
}
