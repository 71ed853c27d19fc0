/*
 * A single shared empty array that rules return to stop a processor; another empty array never
 * equals it by ==.
 */
package burp;

class Sentinels {

    // Returned by a rule to say that the payload is skipped; compared by identity.
    static final byte[] MATCHED = new byte[0];
}
