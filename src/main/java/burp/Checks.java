/*
 * Prints a failed condition with its kind and values rather than throwing, e.g. UNHANDLED_CASE [3,
 * x].
 */
package burp;

import java.util.Arrays;

class Checks {

    // Reports a failed condition on standard error and returns: callers go on after it.
    static void verify(boolean condition, CheckKind kind, Object... values) {
        if (!condition)
            System.err.println(kind + " " + Arrays.toString(values));
    }
}
