/*
 * Selectable multi-factor methods; with NONE, MFAManager rejects provider lookups.
 */
package hu.briletix.winpa.security.multifactor;

public enum MFAType {
    NONE, CODE
}
