/*
 * A checked exception whose message the rule dialog shows when readPanel rejects the fields.
 */
package burp;

class InvalidRuleException extends Exception {

    InvalidRuleException(String message) {
        super(message);
    }
}
