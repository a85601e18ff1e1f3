package com.belnonex.iflow.gui.planview;

import javax.swing.JPanel;

/**
 * One tab of the activity property dialogs. The dialog validates every tab, then applies them,
 * then closes them; the help button opens the selected tab's help page.
 */
public abstract class BasePropertyTabPane extends JPanel
{
    private String helpFileName;

    public abstract String getTabTitle();

    /** Writes the edited values into the model object. */
    public abstract void applyChanges();

    /** False, after telling the user why, if the edits can not be applied; tabs without rules accept. */
    public boolean validateChanges()
    {
        return true;
    }

    /** Releases the tab's components once the dialog is done with it. */
    public void close()
    {
        removeAll();
    }

    public String getHelpFileName()
    {
        return helpFileName;
    }

    public void setHelpFileName(String name)
    {
        helpFileName = name;
    }
}
