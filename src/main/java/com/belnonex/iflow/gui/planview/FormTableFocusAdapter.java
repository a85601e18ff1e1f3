/*
 * When the form-elements table of a FormPropertiesDlg loses focus, this asks the editor of the
 * cell being edited to stop editing, so the value typed into it is handed to the table.
 */
package com.belnonex.iflow.gui.planview;

class FormTableFocusAdapter extends java.awt.event.FocusAdapter {
    private final FormPropertiesDlg dlg;

    FormTableFocusAdapter(FormPropertiesDlg dlg) {
        super();
        this.dlg = dlg;
    }

    public void focusLost(java.awt.event.FocusEvent e) {
        // A row or column of -1 means no cell is being edited, and in that case the method does
        // nothing.
        if (dlg.formElementsTable.getEditingRow() != -1 &&
                dlg.formElementsTable.getEditingColumn() != -1) {
            javax.swing.table.TableCellEditor editor =dlg.formElementsTable.getCellEditor(
                                                                                          dlg.formElementsTable.
                                                                                          getEditingRow(),
                                                                                          dlg.formElementsTable.
                                                                                          getEditingColumn());
            editor.stopCellEditing();
        }
    }
}
