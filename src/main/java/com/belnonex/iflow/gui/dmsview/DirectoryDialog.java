/*
 * Dialog that asks for a document path and, optionally, a title; callers read isCancelled() and
 * getSelectedPath() once it is disposed. OK rejects an empty path. With mustExist set, it also
 * fetches the document from the DMS before accepting. Cancel, or any other command, just disposes.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.ActionPropertyDtlsDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

/**
 * Asks for the path of a document in the server's document store (DMS) and, optionally, a title.
 * When mustExist is set, OK only closes once the store delivers the document.
 */
public class DirectoryDialog extends JDialog implements ActionListener {
	private DocRepository docRepos;
	/**
	 * cancelled starts true, so closing the window or pressing Cancel reads as cancelled. Only an
	 * accepted OK clears it.
	 */
	private boolean mustExist, cancelled = true;
	private JTextField pathField = new JTextField(30), titleField = new JTextField(30);
	private JLabel titleLabel;

	public DirectoryDialog(Frame f, boolean modal, DocRepository r, boolean mustExist) {
		super(f, modal);
		Log.println(2, "DirectoryDialog");
		docRepos = r;
		this.mustExist = mustExist;
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		titleLabel = new JLabel(msgCat.getMsg("Title"));
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel(msgCat.getMsg("Document path")));
		fields.add(pathField);
		fields.add(titleLabel);
		fields.add(titleField);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(ActionPropertyDtlsDlg.buttons(this, "OK", "Cancel"), BorderLayout.SOUTH);
		pack();
	}

	public void hideTitleField() {
		titleLabel.setVisible(false);
		titleField.setVisible(false);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getSelectedPath() {
		return pathField.getText().trim();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			// The path is trimmed first, so a path of only spaces counts as empty.
			if (getSelectedPath().length() == 0) {
				WindowUtil.errDlg(21101, "Document path");
				return;
			}
			if (mustExist) {
				try {
					// The fetched content is discarded; the fetch only proves that the document
					// exists. Any exception keeps the dialog open.
					docRepos.getDMS().getDocument(getSelectedPath());
				} catch (Exception ex) {
					Log.println(0, "DirectoryDialog.actionPerformed: " + ex);
					WindowUtil.errDlg(19668, ex);
					return;
				}
			}
			cancelled = false;
		}
		dispose();
	}
}
