package com.belnonex.iflow.gui.util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** The one "please wait" window of the client, shown during long steps such as the log in. */
public class ProgressDlg extends JDialog
{
    private static ProgressDlg current;
    private JApplet applet;

    private ProgressDlg(JFrame parent, String msg, JApplet applet)
    {
        super(parent, false);
        this.applet = applet;
        JPanel p = new JPanel(new BorderLayout(0, 8));
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        p.add(new JLabel(msg), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        p.add(bar, BorderLayout.CENTER);
        getContentPane().add(p);
        pack();
        WindowUtil.center(this);
    }

    /** Shows msg, replacing a progress window still open, with a wait cursor on the applet. */
    public static synchronized void displayProgressDlg(JFrame parent, String msg, JApplet applet)
    {
        closeProgressDlg();
        current = new ProgressDlg(parent, msg, applet);
        if (applet != null)
            applet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        current.setVisible(true);
    }

    public static synchronized void closeProgressDlg()
    {
        if (current == null)
            return;
        if (current.applet != null)
            current.applet.setCursor(Cursor.getDefaultCursor());
        current.dispose();
        current = null;
    }
}
