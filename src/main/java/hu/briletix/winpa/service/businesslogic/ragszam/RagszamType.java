package hu.briletix.winpa.service.businesslogic.ragszam;

import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One kind of consignment number (ragszám) of the postal service: its code (e.g. "RL"), the
 * number of digits of its serial, the pattern a full number must match (without spaces), the
 * MaskFormatter mask used for the human readable form and an example.
 * Sent to and read from JSON (the pattern as its regex text), so it keeps a no-arg constructor and
 * setters.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RagszamType {

  /**
   * Human readable name of the type, e.g. "Belföldi ajánlott.".
   */
  private String description;

  /**
   * Type code, the prefix of the number: RL, TRL, EL, KA, RR, VV, UA, PC, PA, PK, PB, PN, CC, CP.
   */
  private String code;

  /**
   * Number of digits of the serial (sorszám); the serial is zero-padded to this length.
   */
  private int length;

  /**
   * Anchored pattern of the full number with spaces removed; its groups are read by Ragszam.
   */
  private Pattern pattern;

  /**
   * javax.swing.text.MaskFormatter mask of the formatted number.
   */
  private String maskFormat;

  /**
   * A valid example number, shown in error messages; may be null.
   */
  private String example;

}
