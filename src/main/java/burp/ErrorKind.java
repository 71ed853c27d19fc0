/*
 * Kinds of logged error: SETUP for a failed save, PROCESSING for a failed Base64 decode, and
 * INPUT.
 */
package burp;

enum ErrorKind {
    SETUP, INPUT, PROCESSING
}
