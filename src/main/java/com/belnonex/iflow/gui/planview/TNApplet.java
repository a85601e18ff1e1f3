/*
 * Wraps one GraphicalPane, set to fit mode, and implements ThumbnailView by forwarding selection,
 * listener, plan and process-instance calls straight to that pane. init registers the applet in
 * AppletList under "Thumbnail" and destroy removes that entry, so the applet can be found there
 * only between the two calls.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import javax.swing.JApplet;

/** The thumbnail applet ("Thumbnail"): the plan or process instance scaled to fit; a click selects a node. */
public class TNApplet extends JApplet implements ThumbnailView {
    /**
     * Created with the applet as its owner when the applet is constructed, before init runs.
     */
    GraphicalPane pane = new GraphicalPane(this);

    public void init() {
        Log.println(2, "TNApplet.init");
        // Fit mode is switched on before the pane is added to the content pane.
        pane.fit = true;
        getContentPane().add(pane);
        AppletList.addApplet("Thumbnail", this);
    }

    public void destroy() {
        AppletList.removeApplet("Thumbnail");
    }

    public Object[] getSelection() {
        return pane.getSelection();
    }

    public void addSelectionListener(SelectionListener l) {
        pane.addSelectionListener(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        pane.removeSelectionListener(l);
    }

    public void setPlan(Plan p) throws ModelException {
        pane.setPlan(p);
    }

    public void openProcessInstance(ProcessInstance p) throws ModelException {
        pane.openProcessInstance(p);
    }

    public void closeProcessInstance(ProcessInstance p) throws ModelException {
        // The argument is not passed on; the pane closes whichever instance it has open.
        pane.closeProcessInstance();
    }

    public void setSelection(Object[] o) {
        pane.setSelection(o);
    }
}
