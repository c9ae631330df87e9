/*
 * Severity of a response message: error or warning.
 */
package hu.briletix.winpa.messages;

public enum ResponseMessageType {
    ERROR,
    WARNING
}
