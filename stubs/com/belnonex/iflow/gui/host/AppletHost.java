package com.belnonex.iflow.gui.host;

import com.belnonex.iflow.gui.util.AppletList;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The browser's stand-in and nothing more: a frame that reads a page's applet tags, creates each
 * applet with a stub and context (parameters, code base, getApplet, showDocument into the frame
 * named "view") and calls init and start. Applets aligned "top" go above, "left" down the left
 * side; an iframe named "view" and the pages shown there fill the rest.
 */
public class AppletHost extends JFrame implements AppletContext
{
	private static final Pattern APPLET = Pattern.compile("<applet([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<param([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern VIEW = Pattern.compile("<iframe([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private Properties overrides;
	private Hashtable<String, Applet> byName = new Hashtable<String, Applet>();
	private Vector<Applet> all = new Vector<Applet>(), view = new Vector<Applet>();
	private Hashtable<Applet, Stub> stubs = new Hashtable<Applet, Stub>();
	private Hashtable<String, InputStream> streams = new Hashtable<String, InputStream>();
	private JPanel left = new JPanel(), viewArea = new JPanel(new BorderLayout());
	private JLabel status = new JLabel(" ");

	/** Opens the page; overrides replace the applets' parameters of the same name. */
	public AppletHost(URL page, Properties overrides) throws Exception
	{
		super(page.getFile().substring(page.getFile().lastIndexOf('/') + 1));
		this.overrides = overrides;
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		getContentPane().add(left, BorderLayout.WEST);
		getContentPane().add(viewArea, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Vector<Applet> loaded = load(page, null);
		setSize(1100, 760);
		setVisible(true);
		run(loaded);
	}

	/** Starts the client: the main page, with NAME=VALUE arguments overriding applet parameters. */
	public static void main(String[] args) throws Exception
	{
		Properties p = new Properties();
		for (int i = 0; i < args.length; i++)
			if (args[i].indexOf('=') > 0)
				p.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		// Each applet of a browser has a window of its own, so a menu taller than it becomes a window.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				AppletHost h = new AppletHost(AppletHost.class.getResource("/com/belnonex/iflow/apps/devclient/pages/main.html"), p);
				h.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosed(java.awt.event.WindowEvent e) { System.exit(0); }
				});
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	/** Creates the page's applets (and those of its view frame) and places them; into the view area if target is "view". */
	private Vector<Applet> load(URL page, String target) throws Exception
	{
		String html;
		try (InputStream in = page.openStream())
		{
			html = new String(in.readAllBytes(), "UTF-8");
		}
		Vector<Applet> loaded = new Vector<Applet>();
		Matcher m = APPLET.matcher(html);
		while (m.find())
		{
			Hashtable<String, String> a = attrs(m.group(1)), params = new Hashtable<String, String>();
			for (Matcher p = PARAM.matcher(m.group(2)); p.find();)
			{
				Hashtable<String, String> pa = attrs(p.group(1));
				params.put(pa.get("name").toLowerCase(), pa.get("value"));
			}
			for (Enumeration<?> e = overrides.propertyNames(); e.hasMoreElements();)
			{
				String k = (String)e.nextElement();
				params.put(k.toLowerCase(), overrides.getProperty(k));
			}
			Applet applet = (Applet)Class.forName(a.get("code").replaceAll("\\.class$", "")).getDeclaredConstructor().newInstance();
			Stub stub = new Stub(page, params);
			stubs.put(applet, stub);
			applet.setStub(stub);
			applet.setPreferredSize(new Dimension(Integer.parseInt(a.getOrDefault("width", "200")), Integer.parseInt(a.getOrDefault("height", "200"))));
			String name = a.get("name");
			if (name != null)
			{
				byName.put(name, applet);
				AppletList.addApplet(name, applet);
			}
			String align = a.getOrDefault("align", "");
			if (target != null)
			{
				viewArea.add(applet, viewArea.getComponentCount() == 0 ? BorderLayout.CENTER : BorderLayout.SOUTH);
				view.add(applet);
			}
			else if (align.equalsIgnoreCase("top"))
				getContentPane().add(applet, BorderLayout.NORTH);
			else
				left.add(applet);
			all.add(applet);
			loaded.add(applet);
		}
		Matcher v = VIEW.matcher(html);
		if (target == null && v.find() && "view".equals(attrs(v.group(1)).get("name")))
			loaded.addAll(load(new URL(page, attrs(v.group(1)).get("src")), "view"));
		return loaded;
	}

	private static Hashtable<String, String> attrs(String s)
	{
		Hashtable<String, String> h = new Hashtable<String, String>();
		for (Matcher m = ATTR.matcher(s); m.find();)
			h.put(m.group(1).toLowerCase(), m.group(2));
		return h;
	}

	/** Calls init on every applet, then start, as a browser does once a page is loaded. */
	private void run(Vector<Applet> applets)
	{
		validate();
		for (Applet a : applets)
			a.init();
		validate();
		for (Applet a : applets)
		{
			stubs.get(a).active = true;
			a.start();
		}
		repaint();
	}

	/** Stops and drops the applets. */
	private void unload(Vector<Applet> applets)
	{
		for (Applet a : applets)
		{
			stubs.remove(a).active = false;
			a.stop();
			a.destroy();
			a.getParent().remove(a);
			all.remove(a);
			for (Iterator<String> it = byName.keySet().iterator(); it.hasNext();)
			{
				String n = it.next();
				if (byName.get(n) == a)
				{
					it.remove();
					AppletList.removeApplet(n);
				}
			}
		}
		applets.clear();
	}

	public void dispose()
	{
		unload(new Vector<Applet>(all));
		super.dispose();
	}

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

	public Applet getApplet(String name) { return byName.get(name); }

	public Enumeration<Applet> getApplets() { return all.elements(); }

	public void showDocument(URL url) { showDocument(url, "_self"); }

	/** Target "view" swaps the view area to the page's applets once the caller has returned, as a browser loads a page; other targets open the page in a window. */
	public void showDocument(URL url, String target)
	{
		if ("view".equals(target))
			SwingUtilities.invokeLater(() -> {
				try
				{
					unload(view);
					run(load(url, target));
					viewArea.revalidate();
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(this, e.toString());
				}
			});
		else
			try
			{
				JFrame f = new JFrame(url.toString());
				f.getContentPane().add(new JScrollPane(new JEditorPane(url)));
				f.setSize(600, 500);
				f.setVisible(true);
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(this, e.toString());
			}
	}

	public void showStatus(String s) { status.setText(s); }

	public void setStream(String key, InputStream s) { if (s == null) streams.remove(key); else streams.put(key, s); }

	public InputStream getStream(String key) { return streams.get(key); }

	public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }

	/** An applet's link to its page and to the host. */
	class Stub implements AppletStub
	{
		private URL page;
		private Hashtable<String, String> params;
		boolean active;

		Stub(URL page, Hashtable<String, String> params)
		{
			this.page = page;
			this.params = params;
		}

		public boolean isActive() { return active; }

		public URL getDocumentBase() { return page; }

		public URL getCodeBase()
		{
			try
			{
				return new URL(page, ".");
			}
			catch (IOException e)
			{
				return page;
			}
		}

		public String getParameter(String name) { return params.get(name.toLowerCase()); }

		public AppletContext getAppletContext() { return AppletHost.this; }

		/** A resize to nothing (as a layout pass before the window has a size gives) is not kept. */
		public void appletResize(int w, int h)
		{
			for (Applet a : all)
				if (stubs.get(a) == this && w > 0 && h > 0)
				{
					a.setPreferredSize(new Dimension(w, h));
					a.revalidate();
				}
		}
	}
}
