/*
 * Holds Hungarian validation message texts as static constants on an abstract class, so they are
 * read without an instance. Texts with a leading space follow a field name. The {min}, {max} and
 * {regex} placeholders are filled in by whatever formats the message.
 */
package hu.briletix.winpa.core;

public abstract class ValidationMessages {
    public static final String IS_NULL = " adat megadása kötelező.";
    /**
     * Same text as IS_NULL, so null and blank input give an identical message.
     */
    public static final String IS_BLANK = " adat megadása kötelező.";
    public static final String PATTERN_NOT_MATCH = "A megadott értékének illeszkednie kell a következő szabályos kifejezésre (mintára): {regex}";
    public static final String ILLEGAL_DATA_LENGTH = "Az adat hossza nem megfelelő. Min: {min}, max: {max} karakter.";
    public static final String ILLEGAL_DATA_LENGTH_MIN = "Az adat hossza nem megfelelő. Minimum {min} karakter.";
    public static final String ILLEGAL_DATA_LENGTH_MAX = "Az adat hossza nem megfelelő. Maximum: {max} karakter.";
    public static final String NAMED_ILLEGAL_DATA_LENGTH = " adat hossza nem megfelelő. min: {min}, max: {max}";
}
