package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import java.awt.FlowLayout;
import java.awt.event.*;
import java.text.SimpleDateFormat;
import javax.swing.*;

/**
 * When a timer fires: type 0 after a number of seconds, type 1 at a date (held as ms since 1970),
 * type 2 (periodic, shown on request) every number of seconds.
 */
public class TimerTypePanel extends JPanel implements ActionListener {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String[] TYPES = {"After (seconds)", "At (" + DATE_FORMAT + ")", "Every (seconds)"};

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JComboBox typeBox = new JComboBox();
	private JTextField timeField = new JTextField(16);
	private int shownType = 0;

	public TimerTypePanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Time")));
		setPeriodicVisible(true);
		typeBox.addActionListener(this);
		add(new JLabel(msgCat.getMsg("Fires")));
		add(typeBox);
		add(timeField);
	}

	public void setPeriodicVisible(boolean b) {
		typeBox.removeAllItems();
		for (int i = 0; i < (b ? 3 : 2); i++)
			typeBox.addItem(msgCat.getMsg(TYPES[i]));
	}

	public int getType() {
		return Math.max(typeBox.getSelectedIndex(), 0);
	}

	public void setType(int t, String value) {
		typeBox.setSelectedIndex(t < typeBox.getItemCount() ? t : 0);
		setTime(value);
	}

	/** The time as stored: seconds for types 0 and 2, ms since 1970 for type 1 ("0" if no date). */
	public String getTime() {
		String s = timeField.getText().trim();
		if (getType() != 1)
			return s;
		try {
			return String.valueOf(new SimpleDateFormat(DATE_FORMAT).parse(s).getTime());
		} catch (Exception e) {
			return "0";
		}
	}

	public void setTime(String s) {
		shownType = getType();
		if (shownType == 1 && s != null && s.trim().length() > 0)
			s = new SimpleDateFormat(DATE_FORMAT).format(new java.util.Date((long)Double.parseDouble(s.trim())));
		timeField.setText(s);
	}

	/** A change of type clears the time, which the new type reads differently. */
	public void actionPerformed(ActionEvent e) {
		if ((getType() == 1) != (shownType == 1))
			setTime("");
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		typeBox.setEnabled(b);
		timeField.setEditable(b);
	}
}
