/*
 * A property tab with two text areas for a node's prologue and epilogue JavaScript. The areas
 * start empty and are filled by the caller through setPrologueScript and setEpilogueScript.
 * validateChanges compiles each script with Rhino and stops at the first one that fails.
 * applyChanges then stores both texts on the node. Both steps do nothing when the tab is
 * read-only, which is always the case for a process instance node.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.*;
import java.awt.GridLayout;
import java.io.StringReader;
import javax.swing.*;
import org.mozilla.javascript.Context;

/**
 * Scripts tab: the activity's prologue (run when it starts) and epilogue (run when it completes)
 * JavaScript. Editable only for a node of a plan in edit mode.
 */
public class ActivityScriptsPanel extends BasePropertyTabPane {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private Node node;
	private boolean editable;
	/**
	 * These areas are not loaded from the node in init; they hold only what the setters put in.
	 */
	private JTextArea prologue = new JTextArea(), epilogue = new JTextArea();

	public ActivityScriptsPanel(JFrame f, Plan p, Node n, DocRepository r) {
		init(n, p.isInEditMode());
	}

	/** Of a running process the scripts are shown only. */
	public ActivityScriptsPanel(JFrame f, ProcessInstance p, NodeInstance n, DocRepository r) {
		init(n, false);
	}

	private void init(Node n, boolean edit) {
		Log.println(2, "ActivityScriptsPanel.init");
		node = n;
		// This must be set before the area() calls below, because area() reads it to make each
		// text area editable or not.
		editable = edit;
		setLayout(new GridLayout(2, 1, 5, 5));
		add(area(prologue, "Prologue script"));
		add(area(epilogue, "Epilogue script"));
		setHelpFileName("DefineScripts.html");
	}

	private JScrollPane area(JTextArea a, String title) {
		a.setEditable(editable);
		JScrollPane sp = new JScrollPane(a);
		sp.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg(title)));
		return sp;
	}

	public void setPrologueScript(String s) {
		prologue.setText(s);
	}

	public void setEpilogueScript(String s) {
		epilogue.setText(s);
	}

	public String getTabTitle() {
		return msgCat.getMsg("Scripts");
	}

	/**
	 * A read-only tab passes without compiling. Because && short-circuits, a failing prologue
	 * skips the epilogue check, so the user sees one error at a time.
	 */
	public boolean validateChanges() {
		return !editable || (checkScript(prologue.getText(), msgCat.getMsg("Prologue script"))
			&& checkScript(epilogue.getText(), msgCat.getMsg("Epilogue script")));
	}

	/** Whether the script compiles as JavaScript; if not the user is told why. */
	public static boolean checkScript(String script, String what) {
		// Context.enter binds a Rhino context to the current thread; the finally block pairs it
		// with Context.exit on every path.
		Context cx = Context.enter();
		try {
			// The script is compiled against a fresh standard scope but not run. The name passed
			// in labels the source in error messages, and line numbering starts at 1.
			cx.compileReader(cx.initStandardObjects(null), new StringReader(script), what, 1, null);
			return true;
		} catch (Exception e) {
			Log.println(0, "ActivityScriptsPanel.checkScript: " + e);
			WindowUtil.errDlg(21710, what, e);
			return false;
		} finally {
			Context.exit();
		}
	}

	public void applyChanges() {
		Log.println(2, "ActivityScriptsPanel.applyChanges");
		if (!editable)
			return;
		try {
			node.setPrologueScript(prologue.getText());
			node.setEpilogueScript(epilogue.getText());
		} catch (ModelException e) {
			Log.println(0, "ActivityScriptsPanel.applyChanges: " + e);
			WindowUtil.errDlg(18119, e);
		}
	}
}
