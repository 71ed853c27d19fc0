/*
 * A list model of rules, so the window's rule list shows and edits it directly. process threads
 * the content through the enabled rules with one fresh context per call. toString gives the name
 * that the processor list displays.
 */
package burp;

import javax.swing.DefaultListModel;

// One processor: a name and its rules in order.
class NamedProcessor extends DefaultListModel<TransformRule> {

    final String name;
    private final Environment environment;

    NamedProcessor(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    // Each enabled rule in order; stops at the first that returns Sentinels.MATCHED and returns it.
    byte[] process(byte[] content, byte[] savedContent, byte[] nameContent) {
        ProcessingContext context = new ProcessingContext(environment);
        // MATCHED is tested by identity so the loop ends right after the rule that returned it.
        // With no enabled rule, the same content array comes back.
        for (int i = 0; i < getSize() && content != Sentinels.MATCHED; i++)
            if (get(i).enabled)
                content = get(i).apply(context, content, savedContent, nameContent);
        return content;
    }

    @Override
    public String toString() {
        return name;
    }
}
