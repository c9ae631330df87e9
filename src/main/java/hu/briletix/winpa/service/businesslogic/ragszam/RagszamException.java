/*
 * Carries one of a fixed set of error codes. The constructor passes the code's string form and the
 * message to WinpaException and keeps the enum in errorCode so callers can branch on it.
 */
package hu.briletix.winpa.service.businesslogic.ragszam;

import hu.briletix.winpa.core.WinpaException;

public class RagszamException extends WinpaException {

  /**
   * Each constant maps to the string code handed to the superclass.
   */
  public static enum ErrorCode {
    SORSZAM("RG-SORSZAM"),
    SORSZAM_LEFT("RG-SORSZAM-ELFOGYOTT"),
    SORSZAM_RECURSIVE("RG-SORSZAM-ISMETLODES"),
    TYPE("RG-TIPUS"),
    POSTA_IRSZ("RG-POSTA-IRSZ"),
    CIMZETT_IRSZ("RG-CIMZETT-IRSZ"),
    UGYFELKOD("RG-UGYFELKOD"),
    MULTIPLE_REASON("RG-OSSZETETT"),
    FORMAT("RG-FORMAT"),
    CDV("RG-CDV"),
    OTHER("RG-EGYEB");

    public final String code;

    ErrorCode(String code) {
      this.code = code;
    }
  }

  public final ErrorCode errorCode;
  
  public RagszamException(ErrorCode errorCode, String message) {
    super(errorCode.code,  message);
    this.errorCode =  errorCode;
  }
  
}
