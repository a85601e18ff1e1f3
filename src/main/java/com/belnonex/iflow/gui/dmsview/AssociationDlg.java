package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;

import java.io.File;

import javax.swing.JFrame;

/** Associates a server document with a local file: checks it out there for editing. */
public class AssociationDlg extends CheckInDlg
{
	public AssociationDlg(JFrame f, String s, boolean b, DocRepository r)
	{
		super(f, s, b, r);
		Log.println(2, "AssociationDlg.<constructor>");
		failCode = 19668;
	}

	protected void transfer(File file, String serverPath) throws ModelException
	{
		docRepos.checkOut(serverPath, file, true);
	}
}
