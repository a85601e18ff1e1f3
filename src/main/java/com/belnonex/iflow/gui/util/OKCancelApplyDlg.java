package com.belnonex.iflow.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A modal dialog around one panel or a set of tabs with OK and Cancel; the caller reads
 * isUserCancel afterwards and applies the panels itself.
 */
public class OKCancelApplyDlg extends JDialog implements ActionListener
{
    private JTabbedPane tabs;
    private boolean userCancel = true;

    /** A dialog whose content is added with addTab. */
    public OKCancelApplyDlg(JFrame parent, String title)
    {
        this(parent, title, null);
    }

    /** A dialog showing panel. */
    public OKCancelApplyDlg(JFrame parent, String title, Component panel)
    {
        super(parent, title, true);
        getContentPane().setLayout(new BorderLayout());
        if (panel == null)
            getContentPane().add(tabs = new JTabbedPane(), BorderLayout.CENTER);
        else
            getContentPane().add(panel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String[] names = {"OK", "Cancel"};
        for (int i = 0; i < names.length; i++)
        {
            JButton b = new JButton(names[i]);
            b.setActionCommand(names[i]);
            b.addActionListener(this);
            buttons.add(b);
        }
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    public void addTab(String title, Icon icon, Component comp, String tip)
    {
        tabs.addTab(title, icon, comp, tip);
        pack();
    }

    /** True unless the dialog was closed with OK. */
    public boolean isUserCancel()
    {
        return userCancel;
    }

    public void actionPerformed(ActionEvent e)
    {
        userCancel = !"OK".equals(e.getActionCommand());
        setVisible(false);
    }
}
