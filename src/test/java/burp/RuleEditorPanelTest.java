/*
 * Drives TransformRule.fillPanel and readPanel through a real RuleEditorPanel without a window. It
 * fills fields, rejects invalid ones, reads the combo box position and lists processor names.
 */
package burp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Paths;
import org.junit.Test;

public class RuleEditorPanelTest {

    /**
     * JUnit makes a new instance for each test, so each test gets fresh settings and a fresh
     * panel; the file none is never loaded or saved.
     */
    private final Environment environment = new Environment(Paths.get("none"));
    private final RuleEditorPanel panel = new RuleEditorPanel(environment);

    private TransformRule filled(int type) {
        TransformRule rule = new TransformRule();
        rule.setType(type);
        rule.fillPanel(panel);
        return rule;
    }

    private static String apply(TransformRule rule, String content) {
        return ByteStrings.toText(rule.apply(null, ByteStrings.toBytes(content), null, null));
    }

    @Test
    public void readsAPrefixRuleThatAddsIt() throws Exception {
        TransformRule rule = filled(0);
        panel.firstField.setText("pre");
        rule.readPanel(panel);
        assertEquals("prex", apply(rule, "x"));
    }

    @Test
    public void refusesInvalidFields() {
        // Each row gives a kind, then the first field's text, then the second's.
        String[][] kindAndFields = { { "0", "", "" }, { "2", "(", "" }, { "3", "-1", "1" }, { "4", "0", "0" } };
        for (String[] fields : kindAndFields) {
            TransformRule rule = filled(Integer.parseInt(fields[0]));
            panel.firstField.setText(fields[1]);
            panel.secondField.setText(fields[2]);
            try {
                rule.readPanel(panel);
                // fail throws AssertionError, which the catch doesn't take, so a read that
                // succeeds fails the test.
                fail("kind " + fields[0] + " read " + fields[1] + ", " + fields[2]);
            } catch (InvalidRuleException expected) {
            }
        }
    }

    @Test
    public void readsTheOptionPositionSetOnTheComboBox() throws Exception {
        TransformRule rule = filled(6);
        // Position 8 of kind 6 is hex encoding, so A gives 41.
        panel.comboBox.setSelectedIndex(8);
        rule.readPanel(panel);
        assertEquals("41", apply(rule, "A"));
    }

    @Test
    public void listsProcessorNamesAndReadsTheChosenOne() throws Exception {
        environment.getSettings().add("first");
        environment.getSettings().add("second");
        // The processors are added before fillPanel, so the combo box lists both names.
        TransformRule rule = filled(11);
        assertEquals(2, panel.comboBox.getItemCount());
        panel.comboBox.setSelectedIndex(1);
        rule.readPanel(panel);
        // The chosen name ends up in the rule's data.
        assertEquals("second", ByteStrings.toText(rule.data));
    }
}
