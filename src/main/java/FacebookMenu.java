/*
 * Draws a menu banner that opens a browser at a URL taken from globals. init picks the connect or
 * plain variant with its image and URL, and paint and pointerReleased use the rectangle set by
 * initPosition and move. Keys and the soft-key label apply only while the global hover index
 * equals the list index read in init.
 */
import com.exploringxml.xml.Node;
import com.lunagames.pharo.core.App;
import com.lunagames.pharo.core.IView;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FacebookMenu implements IView
{
	Image imgMenu;
	int wobble;
	boolean wobbleOut;
	
	int selected;
	int x,y,w,h;
	int listNdx;
	boolean fill;
	boolean connect;
	String url;
	
	public void init(int viewId, int prevViewId,Node config,boolean isTopLevel)
	{
		fill=false;
		listNdx = App.getGlobalValueInt("sys.list.init");
		
		String facebookMode = App.getXMLAttrib(config, "mode");
		// Connect mode needs "connect" in the mode attribute and is dropped once the connected
		// global contains "true", so the plain banner and URL are used instead.
		if (facebookMode!=null && facebookMode.indexOf("connect")>-1)
		{
			connect = true;
			if (App.getGlobalValue("bravo.facebook.connected", "false").indexOf("true")>-1)
				connect = false;
		}
		else
			connect = false;
		
		
		
		if (connect)
		{
			imgMenu = App.loadImage("/facebook_connect.png");
			url = App.getGlobalValue("bravo.facebook.connect.url");
		}
		else
		{
			imgMenu = App.loadImage("/facebook.png");
			url = App.getGlobalValue("bravo.facebook.url");
		}
		
		String sFill = App.getXMLAttrib(config, "fill");
		if (sFill!=null && sFill.indexOf("true")>-1)
			fill = true;		
		selected = 0;	
	}

	public void initPosition(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		w = width;
		h = height;
		
	}

	public void move(int x, int y)
	{
		this.x += x;
		this.y += y;
	}


	public void paint(Graphics g)
	{
		if (fill || !connect)
		{
			g.setColor(0xEDEDED);
			g.fillRect(x,y,w,h);
		}
		
		g.drawImage(imgMenu, x+w/2, y+h/2, Graphics.HCENTER | Graphics.VCENTER);
		
		// The label is written only while the left soft key is empty, so an existing label is
		// kept.
		if (isActive() && App.getSK1().length()==0)
		{
			if (connect)
				App.setSK1("Connect", false);
			else
				App.setSK1("Facebook", false);
		}
			
	}

	boolean isActive()
	{
		return App.getGlobalValueInt("sys.menu.hover" ) == listNdx;
	}

	public void keyPressed(int key, int action)
	{
		if (isActive())
		{
			// Either the left soft key or action code 23 opens the URL.
			if (key == App.LSK || action==23)
				select();
		}
	}
	
	private void select()
	{
		App.launchBrowser(url);
	}

	public void keyReleased(int key, int action)
	{

	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void close(boolean isTopLevel)
	{
	}
	public void frame()
	{
		// Starting from zero, the first frame dips to -1; after that wobble climbs to 4 and falls
		// back to 0, over and over.
		if(wobbleOut)
		{
			wobble+= 1;
			if (wobble>3)
			{
				wobbleOut=false;
			}
		}
		else
		{
			wobble -= 1;
			if (wobble<=0)
			{
				wobbleOut=true;
			}
		}
		
	}
		
	public void pointerDragged(int xP, int yP)
	{
	}
	
	public void pointerPressed(int xP, int yP)
	{
	}
	public void pointerReleased(int xP, int yP)
	{
		// The strict comparisons leave the rectangle's edges outside the hit area.
		if(xP>x && yP>y && xP<x+w && yP<y+h)
		{
			App.makePointerEffect();
			select();
		}		
	}

}
