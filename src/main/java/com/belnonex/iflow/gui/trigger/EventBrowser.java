package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Lists the data fields of an event type; the user picks one to use in a filter expression. */
public class EventBrowser extends JDialog
{
	/** One data field of an event: its name and type, as the expression scanner checks it. */
	public static class Field implements DataItemRef
	{
		private String name, type;

		public Field(String name, String type)
		{
			this.name = name;
			this.type = type == null || type.length() == 0 ? "STRING" : type;
		}

		public String getName() { return name; }
		public String getType() { return type; }
		public String getValue() { return ""; }
		public String toString() { return name + " (" + type + ")"; }
	}

	private DataItemRef[] fields;
	private JList list;
	private DataItemRef chosen;

	public EventBrowser(String title, DataItemRef[] fields)
	{
		super((Frame)null, title, true);
		this.fields = fields;
		list = new JList(fields);
		list.setName("EventFields");
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> pick());
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					pick();
			}
		});
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel btns = new JPanel();
		btns.add(ok);
		getContentPane().add(btns, BorderLayout.SOUTH);
		setSize(300, 250);
	}

	private void pick()
	{
		chosen = (DataItemRef)list.getSelectedValue();
		setVisible(false);
	}

	public DataItemRef[] getFields()
	{
		return fields;
	}

	/** Shows the browser modally; the field chosen, or null when closed without a choice. */
	public DataItemRef browse()
	{
		chosen = null;
		list.clearSelection();
		setVisible(true);
		return chosen;
	}
}
