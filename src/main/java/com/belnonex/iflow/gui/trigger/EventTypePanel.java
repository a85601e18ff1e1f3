/*
 * Shows and captures one event type's settings for a trigger: the data source read from its
 * configuration entry, a combo of its configured listeners, and the data fields a filter
 * expression can use. setTrigger loads the listener from the trigger's hint only when the hint
 * names this type. applyChanges copies the chosen listener into a field, and createHintXml turns
 * the captured values into hint tags, so the XML reflects the last applyChanges rather than the
 * live combo. Listener changes go to the registered EventTypeChangeListeners, and subclasses build
 * their own rows with the protected constructor and addRow.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The settings of one event type of a trigger, as an entry of TriggerEventDef.xml configures it:
 * its data source, the listener the trigger waits on, and the event's data fields.
 */
public class EventTypePanel extends JPanel
{
	/**
	 * The trigger tab this panel belongs to; it supplies the message catalog and the application.
	 */
	protected TriggerTabPanel parent;
	protected MessageCatalog msgCat;
	private String typeId, displayName, dataSource, listener;
	/**
	 * Stays empty unless the configuration entry lists EventField elements.
	 */
	private DataItemRef[] fields = new DataItemRef[0];
	private JComboBox listenerCombo = new JComboBox();
	private EventBrowser browser;
	private Vector lstnrs = new Vector();

	protected EventTypePanel(TriggerTabPanel p, String id, String name)
	{
		parent = p;
		msgCat = p.getMsgCat();
		typeId = id;
		// A null or empty display name falls back to the type id.
		displayName = name == null || name.length() == 0 ? id : name;
		setLayout(new GridBagLayout());
	}

	/** Built by EventTrigTab from the event type's configuration entry. */
	public EventTypePanel(TriggerTabPanel p, Node conf, String id)
	{
		this(p, id, DOMUtils.textValueOf(conf, EventTrigTab.DISPLAY_NAME_CONF_XML_TAG, true));
		dataSource = DOMUtils.textValueOf(conf, EventTrigTab.DATASOURCE_NAME_CONF_XML_TAG, true);
		NodeList l = ((Element)conf).getElementsByTagName(EventTrigTab.LISTENER_CONF_XML_TAG);
		for (int i = 0; i < l.getLength(); i++)
			listenerCombo.addItem(l.item(i).getTextContent().trim());
		l = ((Element)conf).getElementsByTagName("EventField");
		fields = new DataItemRef[l.getLength()];
		for (int i = 0; i < fields.length; i++)
			fields[i] = new EventBrowser.Field(((Element)l.item(i)).getAttribute("name"), ((Element)l.item(i)).getAttribute("type"));
		listenerCombo.setName("ListenerCombo");
		addRow(0, "Data source:", new JLabel(dataSource));
		addRow(1, "Listener:", listenerCombo);
		// Added after the items are filled, so loading the configuration fires no change; only
		// SELECTED is reported, so switching items gives one event rather than two.
		listenerCombo.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				fireEventChange(listenerCombo.getName());
		});
	}

	protected void addRow(int y, String label, JComponent c)
	{
		// The label goes in column 0 at its own width, and the component in column 1 takes all
		// extra width.
		add(new JLabel(msgCat.getMsg(label)), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
		add(c, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
	}

	public String getTypeId() { return typeId; }

	public String getDisplayName() { return displayName; }

	/** The browser of the event's data fields, for the expression builder. */
	public EventBrowser getBrowser()
	{
		// The fields come from the configuration and do not change, so one browser is built on
		// first call and reused.
		if (browser == null)
			browser = new EventBrowser(msgCat.getMsg("Event Data"), fields);
		return browser;
	}

	/** True when the hint was written by this event type. */
	protected boolean isOwnHint(Document d)
	{
		// A hint written for another event type, or no hint, counts as not own, so the defaults
		// stay.
		return d != null && typeId.equals(DOMUtils.textValueOf(d, "EventTypeName", true));
	}

	/** Shows the settings the trigger's hint holds for this event type, else the defaults. */
	public void setTrigger(TriggerDef t, Document d)
	{
		// Resets to defaults first, so a previous trigger's listener does not carry over.
		clear();
		if (isOwnHint(d))
			listenerCombo.setSelectedItem(DOMUtils.textValueOf(d, EventTrigTab.LISTENER_CONF_XML_TAG, true));
	}

	public void clear()
	{
		// Defaults to the first configured listener; with none configured there is nothing to
		// select.
		if (listenerCombo.getItemCount() > 0)
			listenerCombo.setSelectedIndex(0);
	}

	public void close()
	{
		// Drops every listener and child component.
		lstnrs.removeAllElements();
		removeAll();
	}

	public void setEditable(boolean b)
	{
		listenerCombo.setEnabled(b);
	}

	/** A configured event type with listeners needs one chosen. */
	public boolean validateChanges()
	{
		// Fails only when listeners are configured and none is selected; an event type without
		// listeners always passes.
		if (listenerCombo.getItemCount() > 0 && listenerCombo.getSelectedItem() == null)
		{
			WindowUtil.errDlg(21051, EventTrigTab.LISTENER_CONF_XML_TAG);
			return false;
		}
		return true;
	}

	public void applyChanges()
	{
		// Until this runs, listener stays null and createHintXml leaves out the listener tag.
		listener = (String)listenerCombo.getSelectedItem();
	}

	/** This panel's part of the trigger hint, as applyChanges took it. */
	public StringBuffer createHintXml()
	{
		StringBuffer sb = new StringBuffer();
		// dataSource is null for panels built by the protected constructor, so no data-source tag
		// is written for them.
		if (dataSource != null)
			tag(sb, EventTrigTab.DATASOURCE_NAME_CONF_XML_TAG, dataSource);
		if (listener != null)
			tag(sb, EventTrigTab.LISTENER_CONF_XML_TAG, listener);
		return sb;
	}

	protected static void tag(StringBuffer sb, String tag, String value)
	{
		// For example, tag(sb, "RootElement", "order") appends <RootElement>, the value as
		// XMLValidator.checkString returns it, and </RootElement>.
		sb.append('<').append(tag).append('>').append(XMLValidator.checkString(value)).append("</").append(tag).append('>');
	}

	/**
	 * The same listener added twice is notified twice; remove drops only its first entry.
	 */
	public void addEventTypeChangeListener(EventTypeChangeListener l) { lstnrs.addElement(l); }

	public void removeEventTypeChangeListener(EventTypeChangeListener l) { lstnrs.removeElement(l); }

	protected void fireEventChange(String propertyName)
	{
		// The event carries this panel, its type id and the changed property; listeners run in the
		// order added, on the calling thread.
		EventTypeChangeEvent evt = new EventTypeChangeEvent(this, typeId, propertyName);
		for (int i = 0; i < lstnrs.size(); i++)
			((EventTypeChangeListener)lstnrs.elementAt(i)).eventTypeChanged(evt);
	}
}
