package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.ErrorMessage;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Message dialogs of the client programs; their texts come from the error codes. While one is
 * up, the components of the ComponentManager set by the client are disabled.
 */
public class WindowUtil
{
    /** showMsgDlg buttons: 1 OK, 2 Yes/No, 3 OK/Cancel, 4 Yes/No/Cancel. */
    private static final int[] BUTTONS = {JOptionPane.DEFAULT_OPTION, JOptionPane.YES_NO_OPTION,
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.YES_NO_CANCEL_OPTION};
    /** showMsgDlg icons: 1 error, 2 information, 3 none, 4 question, 5 warning. */
    private static final int[] ICONS = {JOptionPane.ERROR_MESSAGE, JOptionPane.INFORMATION_MESSAGE,
        JOptionPane.PLAIN_MESSAGE, JOptionPane.QUESTION_MESSAGE, JOptionPane.WARNING_MESSAGE};

    private static ComponentManager compMgr;

    public static void setComponentManager(ComponentManager mgr)
    {
        compMgr = mgr;
    }

    /** The code's text, then the exception's message unless it says the same. */
    public static void errDlg(int code, Throwable e)
    {
        String text = ErrorMessage.format(code, new Object[0]);
        show("Error", text.equals(e.getMessage()) ? text : text + "\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void errDlg(int code, Exception e, String param)
    {
        errDlg(code, param, e);
    }

    public static void errDlg(int code, String param, Exception e)
    {
        show("Error", ErrorMessage.format(code, new Object[] {param}) + "\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void errDlg(int code, String param)
    {
        show("Error", ErrorMessage.format(code, new Object[] {param}), JOptionPane.ERROR_MESSAGE);
    }

    public static void errDlg(String title, int code)
    {
        show(title, ErrorMessage.getErrorString(code), JOptionPane.ERROR_MESSAGE);
    }

    /** The exception's own message under the given title. */
    public static void errDlg(String title, Exception e)
    {
        show(title, e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void errDlg(String title, int code, String p0, String p1, String p2)
    {
        show(title, ErrorMessage.format(code, new Object[] {p0, p1, p2}), JOptionPane.ERROR_MESSAGE);
    }

    public static void infoDlg(int code, String param)
    {
        infoDlg("Information", code, param);
    }

    public static void infoDlg(String title, int code, String param)
    {
        show(title, ErrorMessage.format(code, new Object[] {param}), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Asks with the given buttons and icon (codes above). Returns 1 for Yes or OK, 3 for No, 2 for
     * Cancel or a closed window.
     */
    public static int showMsgDlg(JFrame parent, String msg, String title, int buttons, int icon)
    {
        setEnabled(false);
        try
        {
            int r = JOptionPane.showConfirmDialog(parent, msg, title, BUTTONS[buttons - 1], ICONS[icon - 1]);
            return r == JOptionPane.YES_OPTION ? 1 : r == JOptionPane.NO_OPTION ? 3 : 2;
        }
        finally
        {
            setEnabled(true);
        }
    }

    /** Centres the window on the screen. */
    public static void center(Window w)
    {
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        w.setLocation(Math.max(0, (s.width - w.getWidth()) / 2), Math.max(0, (s.height - w.getHeight()) / 2));
    }

    /** Gives the dialog that size, centred if asked. */
    public static void sizeDialog(JDialog dlg, int width, int height, boolean centre)
    {
        dlg.setSize(width, height);
        if (centre)
            center(dlg);
    }

    /** The frame that holds the component, or null if it is in none. */
    public static JFrame getFrame(Component c)
    {
        Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
        return w instanceof JFrame ? (JFrame) w : null;
    }

    private static void show(String title, String msg, int type)
    {
        setEnabled(false);
        try
        {
            JOptionPane.showMessageDialog(null, msg, title, type);
        }
        finally
        {
            setEnabled(true);
        }
    }

    private static void setEnabled(boolean enabled)
    {
        if (compMgr != null)
            compMgr.setEnabled(enabled);
    }
}
