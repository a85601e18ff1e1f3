package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.ErrorMessage;
import javax.swing.JOptionPane;

/** Message dialogs of the client programs; their texts come from the error codes. */
public class WindowUtil
{
    public static void errDlg(int code, Exception e)
    {
        show("Error", ErrorMessage.format(code, new Object[0]) + "\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void errDlg(int code, Exception e, String param)
    {
        show("Error", ErrorMessage.format(code, new Object[] {param}) + "\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void errDlg(int code, String param)
    {
        show("Error", ErrorMessage.format(code, new Object[] {param}), JOptionPane.ERROR_MESSAGE);
    }

    public static void errDlg(String title, int code, String p0, String p1, String p2)
    {
        show(title, ErrorMessage.format(code, new Object[] {p0, p1, p2}), JOptionPane.ERROR_MESSAGE);
    }

    public static void infoDlg(int code, String param)
    {
        show("Information", ErrorMessage.format(code, new Object[] {param}), JOptionPane.INFORMATION_MESSAGE);
    }

    private static void show(String title, String msg, int type)
    {
        JOptionPane.showMessageDialog(null, msg, title, type);
    }
}
