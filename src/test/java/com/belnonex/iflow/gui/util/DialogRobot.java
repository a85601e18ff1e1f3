/*
 * Drives Swing dialogs from test code. When the class loads, a daemon thread starts; it closes
 * each showing JDialog whose first content component is a JOptionPane and records that dialog's
 * message. Static helpers find named components depth first, wait for windows to show or to be
 * disposed, and set text, press buttons or double-click list entries. await and onEdt hand work to
 * the event dispatch thread and block until it is done.
 */
package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Works the dialogs of a GUI test as a user would: named components, modal windows, messages. */
public class DialogRobot
{
    /** Texts of the message dialogs closed so far. */
    public static final Vector messages = new Vector();

    /**
     * Runs once per class load, so there is a single closer thread for the whole JVM, polling
     * every 20 ms.
     */
    static
    {
        Thread closer = new Thread(() -> {
            while (true)
            {
                // getWindows also returns windows that are hidden or disposed, which the isShowing
                // check skips.
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
                    {
                        // The message is stored before dispose, so a caller that waits for the
                        // dialog to close finds its text already in messages. Vector's
                        // synchronized add lets this thread and the test thread share the list.
                        messages.add(((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage());
                        w.dispose();
                    }
                // An interrupt is the only way out of the loop.
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        });
        // As a daemon, the poller does not keep the JVM alive once the tests end.
        closer.setDaemon(true);
        closer.start();
    }

    /**
     * Pre-order depth-first search that returns the first component whose name equals name, or
     * null if there is none. name must not be null, because equals is called on it.
     */
    public static Component find(Container c, String name)
    {
        for (Component k : c.getComponents())
        {
            if (name.equals(k.getName()))
                return k;
            Component f = k instanceof Container ? find((Container)k, name) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * invokeAndWait blocks until r has run, so callers must not be on the EDT themselves. An
     * exception thrown by r comes back wrapped in an InvocationTargetException.
     */
    public static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits for a showing window of that class, lets r work on it on the EDT, and returns it. */
    public static <W extends Window> W await(Class<W> type, Consumer<W> r) throws Exception
    {
        // 200 tries with 25 ms sleeps give about 5 s. The first matching window in getWindows
        // order is used.
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                {
                    onEdt(() -> r.accept(type.cast(w)));
                    return type.cast(w);
                }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + type.getName());
    }

    /** Waits until the window is disposed. */
    public static void closed(Window w) throws Exception
    {
        // Gives up silently after about 2 s (100 × 20 ms), so a caller that needs the window gone
        // must check isDisplayable itself.
        for (int i = 0; i < 100 && w.isDisplayable(); i++)
            Thread.sleep(20);
    }

    public static void type(Container c, String field, String text)
    {
        ((JTextComponent)find(c, field)).setText(text);
    }

    public static String text(Container c, String field)
    {
        return ((JTextComponent)find(c, field)).getText();
    }

    public static void click(Container c, String button)
    {
        ((AbstractButton)find(c, button)).doClick();
    }

    /** The i-th component of that class in the container, depth first. */
    public static <T> T nth(Container c, Class<T> type, int i)
    {
        // i is zero-based. If fewer than i+1 components match, elementAt throws.
        Vector v = new Vector();
        collect(c, type, v);
        return type.cast(v.elementAt(i));
    }

    private static void collect(Container c, Class type, Vector v)
    {
        for (Component k : c.getComponents())
        {
            // A matching container is added before anything inside it, which makes the order
            // pre-order.
            if (type.isInstance(k))
                v.add(k);
            if (k instanceof Container)
                collect((Container)k, type, v);
        }
    }

    /** Double-clicks the list entry. */
    public static void pick(Container c, String list, int index)
    {
        JList l = (JList)find(c, list);
        l.setSelectedIndex(index);
        // The constructor arguments are when 0, modifiers 0, x 1, y 1, clickCount 2 and no popup.
        // Listeners that test getClickCount()==2 therefore see a double click, and they read the
        // index already selected on the previous line.
        l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
    }
}
