/*
 * A list model of alert messages that the window shows; error messages also go to standard error.
 */
package burp;

import javax.swing.DefaultListModel;

// The program's alert messages in order.
class Alerts extends DefaultListModel<String> {

    void add(String message, boolean error) {
        addElement(message);
        if (error)
            System.err.println(message);
    }
}
