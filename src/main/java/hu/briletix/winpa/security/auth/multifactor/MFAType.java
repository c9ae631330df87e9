package hu.briletix.winpa.security.auth.multifactor;

/**
 * TFA authorization type.
 */
public enum MFAType {
  /** No TFA. */
  NONE,
  /** Code at email. */
  CODE;
}
