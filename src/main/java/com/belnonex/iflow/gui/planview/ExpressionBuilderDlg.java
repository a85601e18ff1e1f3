/*
 * A modal dialog that builds a JavaScript expression in a text area seeded from the caller's
 * buffer. Double-clicking a user-defined attribute or function, or pressing an operator or Event
 * Data button, inserts text at the caret through insert(). The attributes and event fields are
 * also collected into variables. OK parses the text with JScriptScanner against functions and
 * variables; only a successful parse replaces the buffer and closes the dialog. Cancel disposes
 * without touching the buffer.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JScriptScanner;

/**
 * Builds a JavaScript expression from user defined attributes, event data, functions and
 * operators. OK checks it with JScriptScanner and puts the checked expression into the caller's
 * buffer; Cancel leaves the buffer as it was.
 */
public class ExpressionBuilderDlg extends JDialog
{
	/**
	 * These 15 operators fill an 8-column grid, so they take two rows. The optional Event Data
	 * button joins the second row.
	 */
	private static final String[] OPS = {"+", "-", "*", "/", "==", "!=", "<", "<=", ">", ">=", "&&", "||", "!", "(", ")"};
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * Owned by the caller and used as the dialog's only output; it changes only on a successful
	 * OK.
	 */
	private StringBuffer expr;
	private JTextArea exprArea;
	/**
	 * variables holds the attributes, when their list is shown, and the event fields. It serves
	 * only as the set of names the scanner accepts.
	 */
	private Vector functions, variables = new Vector();

	public ExpressionBuilderDlg(String title, ExprBuilderDataStore data, StringBuffer expr)
	{
		// No owner frame; the third argument makes the dialog modal.
		super((Frame)null, title, true);
		Log.println(2, "ExpressionBuilderDlg.ExpressionBuilderDlg");
		this.expr = expr;
		functions = data.getFunctions();
		exprArea = new JTextArea(expr.toString(), 4, 40);
		exprArea.setName("Expression");
		exprArea.setLineWrap(true);
		getContentPane().add(new JScrollPane(exprArea), BorderLayout.NORTH);

		JPanel lists = new JPanel(new GridLayout(1, 0, 5, 5));
		// When the mask's UDA bit is set, no attribute list is shown and no attributes go into
		// variables, so the scanner will not accept them.
		if ((data.getDisableMask() & ExprBuilderConstants.UDA) == 0)
		{
			DataItemRef[] d = data.getDataItemRefs();
			for (int i = 0; i < d.length; i++)
				variables.addElement(d[i]);
			lists.add(list("User-defined Attributes", d, "UdaList"));
		}
		// The function entries are JSFunction objects, which the list renderer casts to.
		lists.add(list("Functions", functions.toArray(), "FunctionList"));
		JPanel center = new JPanel(new BorderLayout());
		center.add(lists, BorderLayout.CENTER);
		JPanel ops = new JPanel(new GridLayout(0, 8));
		for (int i = 0; i < OPS.length; i++)
		{
			// OPS[i] is copied into a local for the lambda to capture. For example "==" inserts "
			// == ", padded with spaces on both sides.
			String op = OPS[i];
			ops.add(button(op, () -> insert(" " + op + " ")));
		}
		final EventBrowser browser = data.getEventBrowser();
		if (browser != null)
		{
			// Event fields become scanner variables even though no list shows them; they can only
			// be inserted through the browser.
			DataItemRef[] f = browser.getFields();
			for (int i = 0; i < f.length; i++)
				variables.addElement(f[i]);
			ops.add(button(msgCat.getMsg("Event Data..."), () -> {
				WindowUtil.center(browser);
				// When browse returns null, nothing is inserted.
				DataItemRef d = browser.browse();
				if (d != null)
					insert(udaRef(d));
			}));
		}
		center.add(ops, BorderLayout.SOUTH);
		getContentPane().add(center, BorderLayout.CENTER);
		JPanel btns = new JPanel();
		btns.add(button(msgCat.getMsg("OK"), () -> onOk()));
		btns.add(button(msgCat.getMsg("Cancel"), () -> dispose()));
		getContentPane().add(btns, BorderLayout.SOUTH);
		pack();
	}

	private JButton button(String text, Runnable r)
	{
		JButton b = new JButton(text);
		b.setName(text);
		// The button's name equals its text, so a lookup by name matches the visible label.
		b.addActionListener(e -> r.run());
		return b;
	}

	/** A titled list whose double-clicked entry goes into the expression. */
	private JScrollPane list(String title, Object[] items, String name)
	{
		final JList l = new JList(items);
		l.setName(name);
		l.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList li, Object v, int i, boolean s, boolean f)
			{
				// Any entry that is not a DataItemRef is cast to JSFunction and shown as its name
				// followed by "()".
				return super.getListCellRendererComponent(li, v instanceof DataItemRef ? ((DataItemRef)v).getName()
					: ((JSFunction)v).getName() + "()", i, s, f);
			}
		});
		l.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click with an entry selected inserts anything.
				if (e.getClickCount() == 2 && l.getSelectedValue() != null)
					insertItem(l.getSelectedValue());
			}
		});
		JScrollPane sp = new JScrollPane(l);
		sp.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg(title)));
		return sp;
	}

	private static String udaRef(DataItemRef d)
	{
		// Attributes from the list and from the event browser both go in as this prefix plus the
		// sanitized name.
		return ExprBuilderConstants.UDA_PREFIX + UdaNameSanitizer.getSanitizedString(d.getName());
	}

	/** Puts an attribute, or a call of a function with its parameter names, at the caret. */
	private void insertItem(Object o)
	{
		if (o instanceof DataItemRef)
			insert(udaRef((DataItemRef)o));
		else
		{
			JSFunction f = (JSFunction)o;
			StringBuffer sb = new StringBuffer(f.getName()).append('(');
			// For example, function f with parameters a and b gives "f(a, b)"; with no parameters
			// it gives "f()".
			for (int i = 0; i < f.getParameters().size(); i++)
				sb.append(i == 0 ? "" : ", ").append(f.getParameters().elementAt(i));
			insert(sb.append(')').toString());
		}
	}

	private void insert(String s)
	{
		// replaceSelection overwrites highlighted text, or inserts at the caret when nothing is
		// selected. Focus goes back so typing can continue.
		exprArea.replaceSelection(s);
		exprArea.requestFocus();
	}

	/** Checks the expression; a valid one replaces the buffer's text and closes the dialog. */
	private void onOk()
	{
		String text = exprArea.getText().trim();
		try
		{
			// Blank text skips the scanner and clears the buffer. Otherwise the buffer gets the
			// scanner's result, not the raw text.
			String checked = text.length() == 0 ? "" : new JScriptScanner(functions, variables).parse(text, "", 0);
			// This is reached only when parse did not throw, so a rejected expression leaves the
			// buffer unchanged and the dialog open.
			expr.setLength(0);
			expr.append(checked);
			dispose();
		}
		catch (Exception e)
		{
			Log.println(0, "ExpressionBuilderDlg.onOk(): " + e);
			// The error names the trimmed text that failed.
			WindowUtil.errDlg(21062, text, e);
		}
		finally
		{
			// the scanner enters a context and leaves it to its caller
			if (Context.getCurrentContext() != null)
				Context.exit();
		}
	}
}
