/*
 * A MIDlet that keeps all shared state in statics: the globals table, the current view's parts and
 * the frame loop. startApp runs once per instance: onStart parses /ui.xml and creates the Screen
 * canvas, then the saved sound and vibration pair is restored and the Screen thread starts.
 * setView closes the old parts and builds new ones from every top-level node whose id list holds
 * the view number. The Screen then calls frame and paint on them every pass and hands them keys
 * and taps in order. Subclasses hook in through onCreateView, onViewChange, onSetGlobalValue and
 * onPaintSK.
 */
package com.lunagames.pharo.core;

import com.exploringxml.xml.Node;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The globals, the views of /ui.xml, a frame loop, keys and taps.
 */
public class App extends MIDlet
{
	public static int DISPLAYWIDTH;
	public static int DISPLAYHEIGHT;
	public static int VIEWHEIGHT;
	public static final String APPID = "app";
	public static final int LSK = -6;
	public static final int SYSTEMVIEW_NONE = -1;

	static App app;
	static Display display;
	static Screen canvas;
	static Node ui;
	static Hashtable globals;
	static Hashtable images = new Hashtable();
	static IView[] parts = new IView[0];
	static int items;
	static int frames;
	static String sk1 = "";
	static String sk2 = "";
	static boolean sk1Keep;
	static int[] clip;

	protected void startApp()
	{
		// The start-up runs only once per instance, so a startApp after a pause finds app already
		// set and does nothing.
		if (app != this)
		{
			app = this;
			onStart();
			byte[] data = loadData(APPID + "_sys");
			// The saved record holds the sound and vibration values joined by one space, as
			// systemSettings builds them. With no record the values read from /ui.xml are used,
			// e.g. "on off" gives sys.sound "on" and sys.vibration "off". Either way the string
			// must contain a space.
			String s = data == null ? systemSettings() : new String(data);
			setGlobalValue("sys.sound", s.substring(0, s.indexOf(' ')));
			setGlobalValue("sys.vibration", s.substring(s.indexOf(' ') + 1));
			// The Screen runs its frame loop on this thread for as long as canvas still refers to
			// it.
			new Thread(canvas).start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		// Clearing canvas ends the frame loop at its next check.
		canvas = null;
	}

	public void onStart()
	{
		try
		{
			ui = Node.parse(getClass().getResourceAsStream("/ui.xml"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
		// The globals are the root element's attribute table itself, not a copy, so every
		// setGlobalValue also changes that node.
		globals = ui.attrs;
		display = Display.getDisplay(this);
		canvas = new Screen();
		canvas.setFullScreenMode(true);
		display.setCurrent(canvas);
		DISPLAYWIDTH = canvas.getWidth();
		DISPLAYHEIGHT = canvas.getHeight();
		VIEWHEIGHT = DISPLAYHEIGHT - 24; // the soft-key bar
	}

	public IView onCreateView(String type)
	{
		// Any other type gives null, and makeParts then makes no part for that node.
		if ("pharo.highscore".equals(type))
			return new HighscoreView();
		return null;
	}

	public static void setView(int view)
	{
		// Before the first view, sys.view is unset, so the previous view is passed as
		// SYSTEMVIEW_NONE.
		app.onViewChange(view, getGlobalValueInt("sys.view", SYSTEMVIEW_NONE));
	}

	public static void activateView(int view)
	{
		setView(view);
	}

	protected void onViewChange(int view, int prevView)
	{
		for (int i = 0; i < parts.length; i++)
			parts[i].close(true);
		sk1 = sk2 = "";
		// These are written with notify false, straight into the table, so onSetGlobalValue never
		// sees these system keys.
		setGlobalValue("sys.view", "" + view, false);
		setGlobalValue("sys.menu.hover", "0", false);
		// items counts menu rows as makeParts places them, and it is the wrap count for the up and
		// down keys.
		items = 0;
		Vector made = new Vector();
		for (int i = 0; i < ui.children.size(); i++)
		{
			Node node = (Node) ui.children.elementAt(i);
			// id lists view numbers separated by spaces, and padding both sides matches whole
			// numbers only. So id "2 12" is built for views 2 and 12 but not 1, and a missing id
			// reads as "null" and never matches.
			if ((" " + node.attrs.get("id") + " ").indexOf(" " + view + " ") >= 0)
				makeParts(node, null, view, prevView, made);
		}
		// The new array is swapped in only once it is complete, so the Screen thread, which copies
		// the reference each pass, never sees a half-built view.
		IView[] p = new IView[made.size()];
		made.copyInto(p);
		parts = p;
	}

	// The parts of a menu are its items, stacked in the menu's box.
	void makeParts(Node node, Node menu, int view, int prevView, Vector made)
	{
		for (int i = 0; i < node.children.size(); i++)
		{
			Node n = (Node) node.children.elementAt(i);
			// An "if" that resolves to empty, e.g. "$flag" with flag unset, hides the element,
			// while a missing one shows it.
			String shown = getXMLAttrib(n, "if");
			IView part = null;
			// A menu makes no part of its own; the recursion passes it as the box for its
			// children's rows.
			if (n.name.equals("menu"))
				makeParts(n, n, view, prevView, made);
			else if (shown == null || shown.length() > 0)
				part = onCreateView(getXMLAttrib(n, "type"));
			if (part != null)
			{
				// This must come before init, because menu rows read their row index from this
				// global there.
				setGlobalValue("sys.list.init", "" + items, false);
				part.init(view, prevView, n, true);
				// Free parts take their own x, y, w and h, defaulting to the whole area above the
				// soft-key bar. Rows of a menu share its x, w and h and stack downward, e.g. with
				// menu y 200 and h 50 the third row (items 2) goes at y 300.
				if (menu == null)
					part.initPosition(pos(n, "x", 0), pos(n, "y", 0), pos(n, "w", DISPLAYWIDTH), pos(n, "h", VIEWHEIGHT));
				else
					part.initPosition(pos(menu, "x", 0), pos(menu, "y", 0) + items++ * pos(menu, "h", 0), pos(menu, "w", 0), pos(menu, "h", 0));
				made.addElement(part);
			}
		}
	}

	static int pos(Node n, String name, int def)
	{
		String s = getXMLAttrib(n, name);
		// A non-numeric value throws NumberFormatException.
		return s == null ? def : Integer.parseInt(s);
	}

	public static String getXMLAttrib(Node n, String name)
	{
		return value((String) n.attrs.get(name));
	}

	static String value(String s)
	{
		// A value starting with $ names a global and gives "" when that global is unset; anything
		// else, null included, is returned as is.
		return s != null && s.startsWith("$") ? getGlobalValue(s.substring(1), "") : s;
	}

	public static String getGlobalValue(String name)
	{
		return (String) globals.get(name);
	}

	public static String getGlobalValue(String name, String def)
	{
		String s = getGlobalValue(name);
		return s == null ? def : s;
	}

	public static int getGlobalValueInt(String name)
	{
		return getGlobalValueInt(name, 0);
	}

	public static int getGlobalValueInt(String name, int def)
	{
		try
		{
			// An unset global (null) and a non-number both fall back to def.
			return Integer.parseInt(getGlobalValue(name));
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static void setGlobalValue(String name, String value)
	{
		setGlobalValue(name, value, true);
	}

	public static void setGlobalValue(String name, String value, boolean notify)
	{
		// Only the notifying path goes through onSetGlobalValue, which a subclass may override.
		if (notify)
			app.onSetGlobalValue(name, value);
		else
			globals.put(name, value);
	}

	protected void onSetGlobalValue(String name, String value)
	{
		globals.put(name, value);
	}

	public static void setSK1(String text)
	{
		setSK1(text, true);
	}

	// A label that is not kept is cleared when the menu hover moves.
	public static void setSK1(String text, boolean keep)
	{
		sk1 = text;
		sk1Keep = keep;
	}

	public static void setSK2(String text)
	{
		sk2 = text;
	}

	public static String getSK1()
	{
		return sk1;
	}

	protected void onPaintSK(Graphics g)
	{
		g.setColor(0x202020);
		g.fillRect(0, VIEWHEIGHT, DISPLAYWIDTH, DISPLAYHEIGHT - VIEWHEIGHT);
		g.setColor(0xFFFFFF);
		g.setFont(Font.getDefaultFont());
		// sk1 is drawn bottom-left and sk2 bottom-right, 4 px in from the edges.
		g.drawString(sk1, 4, DISPLAYHEIGHT - 4, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(sk2, DISPLAYWIDTH - 4, DISPLAYHEIGHT - 4, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public static Image loadImage(String path)
	{
		return loadImage(path, false);
	}

	public static Image loadImage(String path, boolean cache)
	{
		// The cache is checked even when cache is false, so an image cached earlier is reused. A
		// load that fails returns null and caches nothing.
		Image img = (Image) images.get(path);
		if (img == null)
		{
			try
			{
				img = Image.createImage(path);
				if (cache)
					images.put(path, img);
			}
			catch (Exception e)
			{
			}
		}
		return img;
	}

	// A bold system font of size 8, 0 or 16 (small, medium, large), or the global after $.
	public static Font getFont(String size)
	{
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Integer.parseInt(value(size)));
	}

	public static void pushClip(Graphics g, int x, int y, int w, int h)
	{
		// Only one saved rectangle is held, so pushClip calls don't nest: a second push replaces
		// the first before its pop.
		clip = new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
		g.clipRect(x, y, w, h);
	}

	public static void popClip(Graphics g)
	{
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	public static boolean isFlashed()
	{
		// This is true for frames 0 to 3, false for 4 to 7 and so on, so with the 50 ms loop it
		// switches about every 200 ms.
		return frames / 4 % 2 == 0;
	}

	public static void vibrate(int millis)
	{
		// It vibrates only when sys.vibration is exactly "on".
		if ("on".equals(getGlobalValue("sys.vibration")))
			display.vibrate(millis);
	}

	public static void makePointerEffect()
	{
		vibrate(20);
	}

	public static void launchBrowser(String url)
	{
		try
		{
			app.platformRequest(url);
		}
		catch (Exception e)
		{
		}
	}

	public static int getScrollIconSize()
	{
		return 16;
	}

	public static byte[] loadData(String name)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, false);
			// Only record 1 is used, and a missing store or record gives null.
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void saveData(String name, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// The first save adds record 1 to an empty store, and later saves overwrite it.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	static String systemSettings()
	{
		// This is the same space-joined format that startApp splits.
		return getGlobalValue("sys.sound") + " " + getGlobalValue("sys.vibration");
	}

	public static void saveSystemSettings()
	{
		saveData(APPID + "_sys", systemSettings().getBytes());
	}

	public static void terminate()
	{
		app.destroyApp(true);
		app.notifyDestroyed();
	}

	static class Screen extends Canvas implements Runnable
	{
		public void run()
		{
			// The loop stops once destroyApp clears canvas or another Screen replaces it.
			while (canvas == this)
			{
				// The array is taken once, so a view change during the pass doesn't mix old and
				// new parts.
				IView[] p = parts;
				for (int i = 0; i < p.length; i++)
					p[i].frame();
				frames++;
				repaint();
				// serviceRepaints waits for the paint, so a frame never overlaps the previous
				// paint.
				serviceRepaints();
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
			}
		}

		protected void paint(Graphics g)
		{
			// Parts paint in their order, so later ones draw over earlier ones, and the soft-key
			// bar comes last.
			g.setColor(0);
			g.fillRect(0, 0, DISPLAYWIDTH, DISPLAYHEIGHT);
			IView[] p = parts;
			for (int i = 0; i < p.length; i++)
				p[i].paint(g);
			app.onPaintSK(g);
		}

		protected void keyPressed(int key)
		{
			int action = getGameAction(key);
			// Up and down move the hover only when the view has menu rows. Other keys, and these
			// when there are no rows, go to the parts, with FIRE passed as 23.
			if ((action == UP || action == DOWN) && items > 0)
			{
				if (!sk1Keep)
					sk1 = "";
				// Adding items keeps the sum non-negative before the modulo: with six rows at
				// hover 0, UP gives (0 + 6 - 1) % 6 = 5.
				setGlobalValue("sys.menu.hover", "" + (getGlobalValueInt("sys.menu.hover") + items + (action == UP ? -1 : 1)) % items, false);
			}
			else
				send(0, key, action == FIRE ? 23 : action);
		}

		protected void pointerPressed(int x, int y)
		{
			send(1, x, y);
		}

		protected void pointerDragged(int x, int y)
		{
			send(2, x, y);
		}

		protected void pointerReleased(int x, int y)
		{
			send(3, x, y);
		}

		// Until a part changes the view
		void send(int event, int a, int b)
		{
			IView[] p = parts;
			for (int i = 0; i < p.length && p == parts; i++)
			{
				// Event codes: 0 is a key, 1 a press, 2 a drag and 3 a release.
				if (event == 0)
					p[i].keyPressed(a, b);
				else if (event == 1)
					p[i].pointerPressed(a, b);
				else if (event == 2)
					p[i].pointerDragged(a, b);
				else
					p[i].pointerReleased(a, b);
			}
		}
	}
}
