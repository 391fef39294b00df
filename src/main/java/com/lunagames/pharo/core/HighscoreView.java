package com.lunagames.pharo.core;

import com.exploringxml.xml.Node;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Posts hs.group, hs.score, hs.nickname and hs.hash, a line each, to hs.url and shows the lines of the answer.
 */
public class HighscoreView implements IView, Runnable
{
	int x,y;
	Vector lines = new Vector();

	public void init(int viewId, int prevViewId, Node config, boolean isTopLevel)
	{
		lines.addElement("Loading...");
		new Thread(this).start();
	}

	public void run()
	{
		try
		{
			HttpConnection c = (HttpConnection) Connector.open(App.getGlobalValue("hs.url"));
			c.setRequestMethod(HttpConnection.POST);
			OutputStream out = c.openOutputStream();
			out.write((App.getGlobalValue("hs.group") + "\n" + App.getGlobalValue("hs.score") + "\n"
				+ App.getGlobalValue("hs.nickname") + "\n" + App.getGlobalValue("hs.hash") + "\n").getBytes("UTF-8"));
			out.close();
			Reader in = new InputStreamReader(c.openInputStream(), "UTF-8");
			StringBuffer text = new StringBuffer();
			for (int ch = in.read(); ch != -1; ch = in.read())
				text.append((char) ch);
			c.close();
			lines.removeAllElements();
			for (String s = text.toString(); s.indexOf('\n') >= 0; s = s.substring(s.indexOf('\n') + 1))
				lines.addElement(s.substring(0, s.indexOf('\n')));
		}
		catch (Exception e)
		{
			lines.removeAllElements();
			lines.addElement("The highscore server could not be reached");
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
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.elementAt(i), x, y + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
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
