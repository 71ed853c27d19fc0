/*
 * Builds the Swing window over one Environment. The processor list is backed by Settings itself
 * and the rule list by the selected NamedProcessor, so a change to either model shows at once.
 * Buttons add processors, add, edit, remove and toggle rules through a modal dialog, and run the
 * selected processor on the payload text. Settings are loaded before the window is built and saved
 * when it closes.
 */
package burp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// The start of the program: the processors, the rules of the chosen one, a payload to process and the alerts.
class ProcessorWindow {

    // Shows each row of a list after its position, since the hidden labels and option names are blank; a rule by its text, greyed when disabled.
    private static final DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
            // One renderer serves the rule list, the kind list and the combo box. The combo box's
            // closed display passes index -1, so only a space precedes its text, while row 3 shows
            // as 3 and two spaces before the text.
            TransformRule rule = value instanceof TransformRule ? (TransformRule) value : null;
            Object text = rule == null ? value : rule.text;
            super.getListCellRendererComponent(list, (index < 0 ? " " : index + "  ") + text, index, selected, focused);
            // The label is reused for every row, so enabled is set each time; otherwise one
            // disabled rule would grey the rows drawn after it.
            setEnabled(rule == null || rule.enabled);
            return this;
        }
    };

    private final Environment environment;
    private final JFrame frame = new JFrame("Processors");
    private final JList<NamedProcessor> processors;
    private final JList<TransformRule> rules = new JList<TransformRule>();
    private final JTextField payload = new JTextField(30), result = new JTextField(30);

    public static void main(String[] args) throws IOException {
        // Without an argument, the file is processors.properties in the user's home directory.
        Path file = args.length > 0 ? Paths.get(args[0]) : Paths.get(System.getProperty("user.home"), "processors.properties");
        Environment environment = new Environment(file);
        // An IOException here ends main, and no window shows.
        environment.getSettings().load();
        SwingUtilities.invokeLater(() -> new ProcessorWindow(environment).frame.setVisible(true));
    }

    ProcessorWindow(Environment environment) {
        this.environment = environment;
        // The list shares the Settings model, so Settings.add makes a new processor appear.
        processors = new JList<NamedProcessor>(environment.getSettings());
        // With no processor selected, the empty model leaves no rule to select, so Edit, Remove
        // and Enable/Disable do nothing.
        processors.addListSelectionListener(e -> rules.setModel(selected() == null ? new DefaultListModel<TransformRule>() : selected()));
        rules.setCellRenderer(renderer);
        result.setEditable(false);

        JPanel left = new JPanel(new BorderLayout());
        left.add(new JScrollPane(processors));
        left.add(button("New", e -> {
            String name = JOptionPane.showInputDialog(frame, "Name");
            // Cancel gives null and an empty name is ignored; a duplicate name is still added, and
            // find returns the first processor with that name.
            if (name != null && !name.isEmpty())
                processors.setSelectedValue(environment.getSettings().add(name), true);
        }), BorderLayout.SOUTH);

        JPanel ruleButtons = new JPanel(new GridLayout(1, 4));
        ruleButtons.add(button("Add", e -> {
            TransformRule rule = new TransformRule();
            // With no processor selected the dialog never opens; the new rule is appended only
            // when OK has read it.
            if (selected() != null && edit(rule))
                selected().addElement(rule);
        }));
        ruleButtons.add(button("Edit", e -> {
            // The dialog works on the clone, and set puts it at the selected index only when edit
            // returns true.
            TransformRule rule = rules.getSelectedValue() == null ? null : rules.getSelectedValue().clone();
            if (rule != null && edit(rule))
                selected().set(rules.getSelectedIndex(), rule);
        }));
        ruleButtons.add(button("Remove", e -> {
            // A selected rule implies a selected processor, since the rule list shows that
            // processor's rules.
            if (rules.getSelectedIndex() >= 0)
                selected().remove(rules.getSelectedIndex());
        }));
        ruleButtons.add(button("Enable/Disable", e -> {
            TransformRule rule = rules.getSelectedValue();
            if (rule != null) {
                // The rule is changed in place; the set with the same object fires the change that
                // redraws it greyed or not.
                rule.enabled = !rule.enabled;
                selected().set(rules.getSelectedIndex(), rule);
            }
        }));
        JPanel center = new JPanel(new BorderLayout());
        center.add(new JScrollPane(rules));
        center.add(ruleButtons, BorderLayout.SOUTH);

        JPanel processing = new JPanel(new GridLayout(3, 1));
        processing.add(payload);
        processing.add(button("Process", e -> {
            if (selected() == null)
                return;
            byte[] content = ByteStrings.toBytes(payload.getText());
            // The payload serves as content, saved content and name content alike.
            byte[] output = selected().process(content, content, content);
            // Identity, not emptiness, marks a skip, so a rule that empties the payload shows an
            // empty result.
            result.setText(output == Sentinels.MATCHED ? "The payload was skipped" : ByteStrings.toText(output));
        }));
        processing.add(result);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(processing, BorderLayout.NORTH);
        bottom.add(new JScrollPane(new JList<String>(environment.getAlerts())));

        frame.add(left, BorderLayout.WEST);
        frame.add(center);
        frame.add(bottom, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // JFrame runs these listeners before EXIT_ON_CLOSE exits, so the save happens; a failed
        // save is only logged and the program still exits.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    environment.getSettings().save();
                } catch (IOException error) {
                    ErrorLog.log(error, ErrorKind.SETUP);
                }
            }
        });
        frame.setSize(800, 600);
    }

    private NamedProcessor selected() {
        return processors.getSelectedValue();
    }

    private static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    // The rule editor: a kind chosen by position beside its fields. True when OK read the fields into the rule.
    private boolean edit(TransformRule rule) {
        // Modal, so setVisible below blocks until OK or Cancel disposes the dialog.
        JDialog dialog = new JDialog(frame, "Rule", true);
        RuleEditorPanel panel = new RuleEditorPanel(environment);
        JList<String> kinds = new JList<String>(TransformRule.typeNames);
        kinds.setCellRenderer(renderer);
        panel.comboBox.setRenderer(renderer);
        // The selection is set before the listener is added, so it doesn't call setType or rebuild
        // the panel a second time.
        kinds.setSelectedIndex(rule.getType());
        rule.fillPanel(panel);
        kinds.addListSelectionListener(e -> {
            // Switching kind changes the rule at once; on Cancel, that rule is the new one or the
            // clone, which the callers drop.
            rule.setType(kinds.getSelectedIndex());
            rule.fillPanel(panel);
            // fillPanel replaces the fields after layout, so the panel has to be laid out and
            // drawn again.
            panel.revalidate();
            panel.repaint();
        });
        // An array, so the OK lambda can set it; it stays false on Cancel, on closing the dialog
        // and while readPanel keeps throwing.
        boolean[] read = { false };
        JPanel buttons = new JPanel();
        buttons.add(button("OK", e -> {
            try {
                rule.readPanel(panel);
                read[0] = true;
                dialog.dispose();
            } catch (InvalidRuleException error) {
                JOptionPane.showMessageDialog(dialog, error.getMessage(), "Invalid rule", JOptionPane.ERROR_MESSAGE);
            }
        }));
        buttons.add(button("Cancel", e -> dialog.dispose()));
        dialog.add(new JScrollPane(kinds), BorderLayout.WEST);
        dialog.add(panel);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setSize(500, 320);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        return read[0];
    }
}
