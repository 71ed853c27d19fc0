/*
 * Holds one Settings and one Alerts that processors, contexts, panels and the window all reach
 * through it, so they share one state.
 */
package burp;

import java.nio.file.Path;

// What the program shares: its settings and its alerts.
class Environment {

    private final Settings settings;
    private final Alerts alerts = new Alerts();

    Environment(Path settingsFile) {
        // The alerts initializer has already run, so Settings gets an Environment whose alerts
        // exist; the file isn't read until load is called.
        settings = new Settings(this, settingsFile);
    }

    Settings getSettings() {
        return settings;
    }

    Alerts getAlerts() {
        return alerts;
    }
}
