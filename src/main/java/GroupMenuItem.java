/*
 * A menu row that either switches view or steps a global through its child options. init takes the
 * row's index from sys.list.init, which App sets just before calling it, and isActive compares
 * that index with sys.menu.hover. So paint outlines only the hovered row and keys act only there,
 * while a tap inside the box acts whatever the hover.
 */
import com.exploringxml.xml.Node;
import com.lunagames.pharo.core.App;
import com.lunagames.pharo.core.IView;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opens "view", or sets "var" to the value of the option after the chosen one, the global named in "select" (1, 2...).
 */
public class GroupMenuItem implements IView
{
	Image imgMenu;
	int x,y,w,h;
	int listNdx;
	Node config;
	String text;
	String view;
	String var;
	String select;
	
	public void init(int viewId, int prevViewId,Node config,boolean isTopLevel)
	{
		listNdx = App.getGlobalValueInt("sys.list.init");
		imgMenu = App.loadImage("/menu_bg.png", true);
		this.config = config;
		text = App.getXMLAttrib(config, "text");
		view = App.getXMLAttrib(config, "view");
		var = App.getXMLAttrib(config, "var");
		select = App.getXMLAttrib(config, "select");
	}

	public void initPosition(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		w = width;
		h = height;
	}

	Node option(int ndx)
	{
		// The index wraps by the child count, so with three options index 3 gives the first.
		return (Node)config.children.elementAt(ndx % config.children.size());
	}

	public void paint(Graphics g)
	{
		String s = text;
		// The select global counts from 1 and defaults to 1 when unset or not a number, hence the
		// minus one.
		if (var != null)
			s += ": " + App.getXMLAttrib(option(App.getGlobalValueInt(select, 1) - 1), "text");
		
		g.drawImage(imgMenu, x+w/2, y+h/2, Graphics.HCENTER | Graphics.VCENTER);
		if (isActive())
		{
			g.setColor(0xFFFF00);
			g.drawRect(x, y, w-1, h-1);
		}
		Font f = App.getFont("$menu");
		g.setColor(0xFFFFFF);
		g.setFont(f);
		// The text's top sits half the leftover height down, so the text is centred vertically in
		// the row.
		g.drawString(s, x+w/2, y+(h-f.getHeight())/2, Graphics.TOP | Graphics.HCENTER);
	}

	boolean isActive()
	{
		return App.getGlobalValueInt("sys.menu.hover" ) == listNdx;
	}

	public void keyPressed(int key, int action)
	{
		if (isActive() && action==23)
			select();
	}
	
	private void select()
	{
		// Without the minus one this takes the option after the shown one: with three options and
		// select at 3, paint shows option 2's text but var gets option 0's value.
		if (var != null)
			App.setGlobalValue(var, App.getXMLAttrib(option(App.getGlobalValueInt(select, 1)), "value"));
		else
			App.setView(Integer.parseInt(view));
	}

	public void close(boolean isTopLevel)
	{
	}

	public void frame()
	{
	}
	
	public void pointerDragged(int xP, int yP)
	{
	}
	
	public void pointerPressed(int xP, int yP)
	{
	}

	public void pointerReleased(int xP, int yP)
	{
		// The comparisons are strict, so a tap on the border row or column doesn't count.
		if(xP>x && yP>y && xP<x+w && yP<y+h)
		{
			App.makePointerEffect();
			select();
		}		
	}
}
