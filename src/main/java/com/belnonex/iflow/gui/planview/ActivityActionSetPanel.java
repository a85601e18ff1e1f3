/*
 * A property tab for a node's two action sets. Each set is parsed once into a Vector, which is
 * handed to a TimerActionPanel for display. applyChanges serializes those same two Vector objects
 * with ActionUDAMapping.toSet and stores them as the node's prologue and epilogue sets. Nothing is
 * written unless the tab was built for a plan node while the plan is in edit mode.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.timerview.TimerActionPanel;
import com.belnonex.iflow.gui.util.*;
import com.belnonex.iflow.model.util.*;
import com.belnonex.iflow.model.workflow.*;
import java.awt.GridLayout;
import java.util.Vector;
import javax.swing.JFrame;

/**
 * Action Set tab: the Java actions the server runs after the activity's prologue script and
 * after its epilogue script. Editable only for a node of a plan in edit mode.
 */
public class ActivityActionSetPanel extends BasePropertyTabPane {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private Node node;
	private boolean editable;
	/**
	 * These are the Vector objects passed to the panels; applyChanges writes back whatever they
	 * hold at that time.
	 */
	private Vector prologue, epilogue;

	public ActivityActionSetPanel(JFrame f, WFApp w, Plan p, Node n) {
		// Editability follows the plan's edit mode.
		init(w, p, n, p.isInEditMode());
	}

	public ActivityActionSetPanel(JFrame f, WFApp w, Plan p, NodeInstance n) {
		// A node of a running process is always shown read-only.
		init(w, p, n, false);
	}

	private void init(WFApp w, Plan p, Node n, boolean edit) {
		Log.println(2, "ActivityActionSetPanel.init");
		node = n;
		editable = edit;
		prologue = ActionUDAMapping.parseSet(n.getPrologueActionSet());
		epilogue = ActionUDAMapping.parseSet(n.getEpilogueActionSet());
		setLayout(new GridLayout(2, 1, 5, 5));
		TimerActionPanel pro = new TimerActionPanel("Prologue actions"), epi = new TimerActionPanel("Epilogue actions");
		pro.initialize(w, edit, p, n);
		epi.initialize(w, edit, p, n);
		pro.displayActions(prologue);
		epi.displayActions(epilogue);
		add(pro);
		add(epi);
		setHelpFileName("AttachActionSets.html");
	}

	public String getTabTitle() {
		return msgCat.getMsg("Action Set");
	}

	public void applyChanges() {
		Log.println(2, "ActivityActionSetPanel.applyChanges");
		// A read-only tab writes nothing to the node.
		if (!editable)
			return;
		try {
			node.setPrologueActionSet(ActionUDAMapping.toSet(prologue));
			node.setEpilogueActionSet(ActionUDAMapping.toSet(epilogue));
		} catch (ModelException e) {
			Log.println(0, "ActivityActionSetPanel.applyChanges: " + e);
			WindowUtil.errDlg(18119, e);
		}
	}
}
