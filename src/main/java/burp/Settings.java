/*
 * Backs the window's processor list and lets rules find a processor by name. load appends the
 * processors read from the file after any already there, reading consecutive keys from 0 until one
 * is missing. save rewrites the whole file from the current order, so the indices are consecutive
 * again.
 */
package burp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.DefaultListModel;

// The named processors, in the order they were made, kept in a properties file:
// property i is the name of processor i, property i.j its rule j as TransformRule.serialize() writes it.
class Settings extends DefaultListModel<NamedProcessor> {

    private final Environment environment;
    private final Path file;

    Settings(Environment environment, Path file) {
        this.environment = environment;
        this.file = file;
    }

    // The processors' names, or null when there is none.
    List<String> getNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < getSize(); i++)
            names.add(get(i).name);
        return names.isEmpty() ? null : names;
    }

    NamedProcessor find(String name) {
        for (int i = 0; i < getSize(); i++)
            if (get(i).name.equals(name))
                return get(i);
        return null;
    }

    NamedProcessor add(String name) {
        // No existing name is checked. The Environment is passed on so the processor's rules can
        // reach other processors through their context.
        NamedProcessor processor = new NamedProcessor(name, environment);
        addElement(processor);
        return processor;
    }

    // Leaves out the rules that TransformRule.parse can't read. A missing file loads as no processors.
    void load() throws IOException {
        if (!Files.exists(file))
            return;
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        // Stops at the first missing index: keys 0 and 2 without 1 load only processor 0. Calling
        // load twice adds every processor again.
        for (int i = 0; properties.getProperty("" + i) != null; i++) {
            NamedProcessor processor = add(properties.getProperty("" + i));
            // Rules stop the same way; a rule that parse rejects is dropped, and the following
            // keys are still read.
            for (int j = 0; properties.getProperty(i + "." + j) != null; j++) {
                TransformRule rule = TransformRule.parse(properties.getProperty(i + "." + j));
                if (rule != null)
                    processor.addElement(rule);
            }
        }
    }

    void save() throws IOException {
        Properties properties = new Properties();
        for (int i = 0; i < getSize(); i++) {
            properties.setProperty("" + i, get(i).name);
            for (int j = 0; j < get(i).getSize(); j++)
                properties.setProperty(i + "." + j, get(i).get(j).serialize());
        }
        // The file is created or truncated, so processors removed since are gone; Properties keeps
        // no key order, which load doesn't need, since it looks keys up.
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
