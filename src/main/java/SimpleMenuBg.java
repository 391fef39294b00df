/*
 * Paints a view's backdrop: it fills the part's box, then draws the cached header image centred at
 * the top, then the title from the "title" attribute in white. It only draws and ignores every
 * input.
 */
import com.exploringxml.xml.Node;
import com.lunagames.pharo.core.App;
import com.lunagames.pharo.core.IView;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu background: a plain fill, the header image and the "title" on it.
 */
public class SimpleMenuBg implements IView
{
	Image imgHeader;
	String title;
	int x,y,w,h;
	
	public void init(int viewId, int prevViewId,Node config,boolean isTopLevel)
	{
		imgHeader = App.loadImage("/top_header.png", true);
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
		g.setColor(0x204060);
		g.fillRect(x,y,w,h);
		g.drawImage(imgHeader, x+w/2, y, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.setFont(App.getFont("$header"));
		// The title is centred in the header image's height, not in the box, and "$header" takes
		// the font size from the global named header.
		g.drawString(title, x+w/2, y+(imgHeader.getHeight()-g.getFont().getHeight())/2, Graphics.TOP | Graphics.HCENTER);
	}

	public void keyPressed(int key, int action)
	{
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
	}
}
