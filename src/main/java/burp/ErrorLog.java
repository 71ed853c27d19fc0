/*
 * The shared error sink; its callers log and go on rather than rethrow.
 */
package burp;

class ErrorLog {

    // Writes the kind of the error and its stack trace to standard error.
    static void log(Throwable error, ErrorKind kind) {
        System.err.println(kind);
        error.printStackTrace();
    }
}
