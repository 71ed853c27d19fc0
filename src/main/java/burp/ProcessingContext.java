/*
 * Gives a running rule the environment and a lookup of processors by name; NamedProcessor.process
 * makes a new one for each call.
 */
package burp;

class ProcessingContext {

    private final Environment environment;

    ProcessingContext(Environment environment) {
        this.environment = environment;
    }

    NamedProcessor findProcessor(String name) {
        // Looks up at call time, so processors added later are found; null when no processor has
        // the name.
        return environment.getSettings().find(name);
    }

    Environment getEnvironment() {
        return environment;
    }
}
