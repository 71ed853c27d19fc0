/*
 * The kinds of failed condition that Checks.verify prints; there is one.
 */
package burp;

enum CheckKind {
    UNHANDLED_CASE
}
