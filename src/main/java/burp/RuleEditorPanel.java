/*
 * A grid-bag panel with two labelled text fields and a combo box, which rules fill and read. It
 * also keeps the Environment it was made with, returned by getOwner.
 */
package burp;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// The fields of one rule, laid out by TransformRule.fillPanel and read by TransformRule.readPanel.
class RuleEditorPanel extends JPanel {

    final JLabel firstLabel = new JLabel(), secondLabel = new JLabel();
    final JTextField firstField = new JTextField(20), secondField = new JTextField(20);

    // Equal items can't be told apart by JComboBox.getSelectedIndex, so the box answers the position
    // last given to setSelectedIndex (as its popup and keys do) while the item there is the selected one.
    final JComboBox<String> comboBox = new JComboBox<String>() {
        private int index;

        @Override
        public void setSelectedIndex(int index) {
            super.setSelectedIndex(index);
            this.index = index;
        }

        @Override
        public int getSelectedIndex() {
            // The stored index is checked against the item count, since items can be removed after
            // it was set, and by identity with the selected item; any other selection falls back
            // to the first equal item.
            return index >= 0 && index < getItemCount() && getItemAt(index) == getSelectedItem() ? index : super.getSelectedIndex();
        }
    };

    private final Environment owner;

    RuleEditorPanel(Environment owner) {
        super(new GridBagLayout());
        this.owner = owner;
    }

    void addCell(Component component, int column, int row, int width) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.gridwidth = width;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Only a cell confined to column 0 gets no extra width: a label at column 0 with width 1
        // has weight 0, while a field at column 1, or a cell spanning columns 0 and 1, has weight
        // 1.
        constraints.weightx = column + width > 1 ? 1 : 0;
        add(component, constraints);
    }

    Environment getOwner() {
        return owner;
    }
}
