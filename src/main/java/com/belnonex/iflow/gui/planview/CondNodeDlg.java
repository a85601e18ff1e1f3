/*
 * A dialog that edits the conditions on a node's outgoing arrows. The arrows from arrows(true)
 * fill a two-column table: the target's name, with the arrow's name in parentheses when it has
 * one, and the arrow's condition. Only the condition column is editable, and only when the dialog
 * is editable. apply commits any open cell edit, then writes each row's trimmed condition back to
 * the arrow at the same index.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Properties of a conditional node: name, description and the JavaScript condition of each
 * arrow leaving it. The process follows the first arrow whose condition holds, else the arrow
 * without a condition.
 */
public class CondNodeDlg extends NodeDlg {
    /**
     * Row i of the table belongs to out[i]. No rows are added or removed, so the indices stay
     * matched.
     */
    Arrow[] out;
    JTable table;

    public CondNodeDlg(JFrame frame, Node n, WFApp app) {
        super(frame, n, "Conditional Node Properties");
        Log.println(2, "CondNodeDlg.CondNodeDlg");
        out = arrows(true);
        DefaultTableModel m = new DefaultTableModel(new Object[] { msgCat.getMsg("To"),
                msgCat.getMsg("Condition") }, 0) {
            public boolean isCellEditable(int r, int c) {
                return c == 1 && editable;
            }
        };
        for (int i = 0; i < out.length; i++) {
            String name = out[i].getName();
            // For example, target "Review" with arrow name "yes" shows "Review (yes)"; a null or
            // empty arrow name shows just "Review".
            m.addRow(new Object[] { out[i].getTarget().getName()
                    + (name == null || name.length() == 0 ? "" : " (" + name + ")"), out[i].getCondition() });
        }
        table = new JTable(m);
        table.setPreferredScrollableViewportSize(new Dimension(380, 90));
        addField("Conditions", new JScrollPane(table));
        finish();
    }

    void apply() throws ModelException {
        super.apply();
        // Commits a cell still being typed in, so its text is in the model before the loop reads
        // it.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        for (int i = 0; i < out.length; i++)
            out[i].setCondition(String.valueOf(table.getValueAt(i, 1)).trim());
    }
}
