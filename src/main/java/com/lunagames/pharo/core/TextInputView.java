/*
 * A menu row that edits a global with a text box. init takes the row index, var and title, and
 * paint shows the global's value with a red outline while the row is hovered. FIRE on the hovered
 * row, or a tap inside it, puts a TextBox holding the current value in place of the canvas. Its
 * command writes the text back with a notifying setGlobalValue and brings the canvas back.
 */
package com.lunagames.pharo.core;

import com.exploringxml.xml.Node;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A menu item that shows the global named by "var" and edits it in the phone's text box.
 */
public class TextInputView implements IView, CommandListener
{
	int x,y,w,h;
	int listNdx;
	String var;
	String title;
	TextBox box;

	public void init(int viewId, int prevViewId, Node config, boolean isTopLevel)
	{
		listNdx = App.getGlobalValueInt("sys.list.init");
		var = App.getXMLAttrib(config, "var");
		title = App.getXMLAttrib(config, "title");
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
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		g.setColor(isActive() ? 0xFF0000 : 0);
		g.drawRect(x, y, w - 1, h - 1);
		g.setFont(App.getFont("$menu"));
		g.drawString(App.getGlobalValue(var, ""), x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
	}

	boolean isActive()
	{
		return App.getGlobalValueInt("sys.menu.hover") == listNdx;
	}

	public void keyPressed(int key, int action)
	{
		if (isActive() && action == 23)
			edit();
	}

	public void pointerReleased(int xP, int yP)
	{
		if (xP > x && yP > y && xP < x + w && yP < y + h)
			edit();
	}

	void edit()
	{
		// Input is limited to 16 characters; under MIDP the constructor throws
		// IllegalArgumentException if the current value is longer.
		box = new TextBox(title, App.getGlobalValue(var, ""), 16, TextField.ANY);
		box.addCommand(new Command("OK", Command.OK, 1));
		box.setCommandListener(this);
		App.display.setCurrent(box);
	}

	public void commandAction(Command c, Displayable d)
	{
		// Any command commits the text, though OK is the only one added.
		App.setGlobalValue(var, box.getString());
		App.display.setCurrent(App.canvas);
	}

	public void close(boolean isTopLevel)
	{
	}

	public void frame()
	{
	}

	public void pointerPressed(int xP, int yP)
	{
	}

	public void pointerDragged(int xP, int yP)
	{
	}
}
