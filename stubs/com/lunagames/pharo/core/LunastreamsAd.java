/*
 * Stand-in for the ad network's view: an empty ad box; prefetch() fetches nothing.
 */
package com.lunagames.pharo.core;

import com.exploringxml.xml.Node;

import javax.microedition.lcdui.Graphics;

public class LunastreamsAd implements IView
{
	int x,y,w,h;

	public static void prefetch()
	{
	}

	public void init(int viewId, int prevViewId, Node config, boolean isTopLevel)
	{
	}

	public void initPosition(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		w = width;
		h = height;
	}

	public void paint(Graphics g)
	{
		g.setColor(0x808080);
		g.drawRect(x, y, w - 1, h - 1);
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

	public void pointerPressed(int x, int y)
	{
	}

	public void pointerDragged(int x, int y)
	{
	}

	public void pointerReleased(int x, int y)
	{
	}
}
