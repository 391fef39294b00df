/*
 * Fetches a highscore list over HTTP on its own thread and paints it as lines. init starts the
 * thread, and run posts the four globals and replaces text with the whole answer, or with a fixed
 * message on any failure. paint splits text at each '\n' every time it runs, so it shows
 * "Loading..." until run replaces the string.
 */
package com.lunagames.pharo.core;

import com.exploringxml.xml.Node;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Posts hs.group, hs.score, hs.nickname and hs.hash, a line each, to hs.url and shows the answer's lines.
 */
public class HighscoreView implements IView, Runnable
{
	int x,y;
	/**
	 * Every line must end in '\n' to be drawn.
	 */
	String text = "Loading...\n";

	public void init(int viewId, int prevViewId, Node config, boolean isTopLevel)
	{
		new Thread(this).start();
	}

	public void run()
	{
		try
		{
			HttpConnection c = (HttpConnection) Connector.open(App.getGlobalValue("hs.url"));
			c.setRequestMethod(HttpConnection.POST);
			OutputStream out = c.openOutputStream();
			// An unset global is sent as the text "null", by string concatenation.
			out.write((App.getGlobalValue("hs.group") + "\n" + App.getGlobalValue("hs.score") + "\n"
				+ App.getGlobalValue("hs.nickname") + "\n" + App.getGlobalValue("hs.hash") + "\n").getBytes("UTF-8"));
			out.close();
			Reader in = new InputStreamReader(c.openInputStream(), "UTF-8");
			StringBuffer got = new StringBuffer();
			// Reads one char at a time up to the end of the stream; each char read is one UTF-16
			// unit.
			for (int ch = in.read(); ch != -1; ch = in.read())
				got.append((char) ch);
			c.close();
			text = got.toString();
		}
		catch (Exception e)
		{
			text = "The highscore server could not be reached\n";
		}
	}

	public void initPosition(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
	}

	public void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.setFont(App.getFont("$menu"));
		String s = text;
		// Draws only text followed by '\n', one font height apart, so "a\nb" draws a alone.
		for (int i = y; s.indexOf('\n') >= 0; i += g.getFont().getHeight())
		{
			g.drawString(s.substring(0, s.indexOf('\n')), x, i, Graphics.TOP | Graphics.LEFT);
			s = s.substring(s.indexOf('\n') + 1);
		}
	}

	public void close(boolean isTopLevel)
	{
	}

	public void frame()
	{
	}

	public void keyPressed(int key, int action)
	{
	}

	public void pointerPressed(int xP, int yP)
	{
	}

	public void pointerDragged(int xP, int yP)
	{
	}

	public void pointerReleased(int xP, int yP)
	{
	}
}
