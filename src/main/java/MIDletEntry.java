/*
 * Application entry point built on the framework App. It creates the game's views by name, works
 * out layout globals from the screen and image sizes, and keeps the settings and nickname saved.
 * onStart runs the base start, then the layout, then the settings load, then seeds the ad and
 * highscore globals and opens the splash view. onViewChange prepares highscore globals before
 * passing control to the base class, and onSetGlobalValue saves whenever sound, vibration or the
 * nickname changes.
 */
import com.lunagames.pharo.core.App;
import com.lunagames.pharo.core.IView;
import com.lunagames.pharo.core.LunastreamsAd;
import com.lunagames.pharo.core.TextInputView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MIDletEntry extends App
{
	int viewGoto = SYSTEMVIEW_NONE;

	protected void onViewChange(int view, int prevView)
	{
		// Reaching the exit view ends the app only when no promo title is set; otherwise the exit
		// view is handled like any other.
		if(view == getGlobalValueInt("view.exit") && App.getGlobalValue("bravo.promo.title","").length()==0)
		{
			terminate();
		}
		else
		{
			if(view == getGlobalValueInt("view.update-highscore"))
			{
				// The update view clears the score and hash and sets the group, while the submit
				// branch below hashes the current score and nickname. Both branches turn ads on.
				ToiletView.initGlobalsForHighscoreUpdate();
				App.setGlobalValue("dyn.view.update-highscore", App.getGlobalValue("view.update-highscore"));
				App.setGlobalValue("adson","true");
				App.setGlobalValue("adsoff","");
			}
			
			if(view == getGlobalValueInt("view.submit-highscore"))
			{
				ToiletView.initGlobalsForHighscoreSubmit();
				App.setGlobalValue("dyn.view.update-highscore", App.getGlobalValue("view.update-highscore"));
				App.setGlobalValue("adson","true");
				App.setGlobalValue("adsoff","");
			}
										
			super.onViewChange(view, prevView);
		}
	}

	public IView onCreateView(String name)
	{
		IView iret = null;

		if(name.compareTo("app.menu-item")==0)
		{
			iret = new GroupMenuItem();
		}
		else
		if(name.compareTo("app.menu-bg")==0)
		{
			iret = new SimpleMenuBg();
		}
		else
		if(name.compareTo("pharo.ex.textinput")==0)
		{
			iret = new TextInputView();
		}
		else
		if(name.compareTo("app.result")==0)
		{
			// The result name and the game name both get a ToiletView.
			iret = new ToiletView();
		}
		else
		if(name.compareTo("app.game")==0)
		{
			iret = new ToiletView();
		}
		else
		if(name.compareTo("app.facebook")==0)
		{
			iret = new FacebookMenu();
		}
		else
		if(name.compareTo("pharo.ad")==0)
		{
			iret = new LunastreamsAd();
		}
		
		else
			iret = super.onCreateView(name);
		return iret;
	}

	static int result = 1;
	public void onStart()
	{
		super.onStart();

		initDesignGlobals();

		loadGameSettings();
		setGlobalValue("adson","true");
		App.setGlobalValue("adsoff","");
		setGlobalValue("dyn.view.update-highscore",App.getGlobalValue("view.update-highscore"));
		setGlobalValue("dyn.view.start",App.getGlobalValue("view.splash"));
		setView(App.getGlobalValueInt("view.splash"));

	}

	private void initDesignGlobals()
	{
		int w = DISPLAYWIDTH;
		int h = VIEWHEIGHT;

		// Percentage sizes go in steps of ten and use integer division: on a 240-pixel width,
		// szw-30 is 72 and szw-50 is 120.
		for(int i = 10; i<=100;i+=10)
		setGlobalValue("szw-"+i, ""+(w*i/100), false);


		for(int i = 10; i<=100;i+=10)
		setGlobalValue("szh-"+i, ""+(h*i/100), false);
		
		
		Image imgMen = App.loadImage("/top_header.png",true);
		setGlobalValue("sz-header-w", imgMen.getWidth()+"", false);
		setGlobalValue("sz-header-h", imgMen.getHeight()+"", false);

		setGlobalValue("sz-body-x", "4", false);
		// The body is inset four pixels on each side, so its width is the display width minus 8.
		// It starts one pixel under the header and stops one pixel short of the bottom.
		setGlobalValue("sz-body-w", ""+(DISPLAYWIDTH-getGlobalValueInt("sz-body-x")*2), false);
		setGlobalValue("sz-body-y", ""+(imgMen.getHeight()+1), false);
		setGlobalValue("sz-body-h", ""+(VIEWHEIGHT-getGlobalValueInt("sz-body-y")-1), false);
		
		setGlobalValue("sz-menu-y", ""+(imgMen.getHeight()+getScrollIconSize()), false);
		
		
		imgMen = App.loadImage("/menu_bg.png",true);
		setGlobalValue("sz-main-menu-x", ""+(DISPLAYWIDTH/2-imgMen.getWidth()/2+"50"), false);
		// Centres the menu background, so a 240-wide display with a 200-wide image gives x 20.
		setGlobalValue("sz-main-menu-x", ""+(DISPLAYWIDTH/2-imgMen.getWidth()/2), false);
		
		
		setGlobalValue("sz-menu-x", ""+(DISPLAYWIDTH/2-imgMen.getWidth()/2), false);
		setGlobalValue("sz-menu-w", ""+imgMen.getWidth(), false);
		setGlobalValue("sz-menu-h", ""+imgMen.getHeight(), false);
		setGlobalValue("sz-menubottom", ""+(getGlobalValueInt("sz-menu-h")-2), false);
		setGlobalValue("sz-menufull-h", ""+(VIEWHEIGHT-getGlobalValueInt("sz-menu-y")-getScrollIconSize()), false);

		

		setGlobalValue("sz-menumain-y", ""+(getScrollIconSize()), false);
		setGlobalValue("sz-menumainfull-h", ""+(VIEWHEIGHT-getGlobalValueInt("sz-menumain-y")-getScrollIconSize()), false);
		
		setGlobalValue("y.menutoilet","225");
		
		setGlobalValue("large.menu","true");
		
		// The screen-size overrides run last, so they replace the defaults above. A narrow screen
		// also clears large.menu and pins the main menu to x 0.
		if (App.DISPLAYWIDTH<=240)
		{
			setGlobalValue("y.menutoilet","110", false);
			setGlobalValue("sz-main-menu-x", "0", false);
			setGlobalValue("large.menu","");
		}
		if (App.DISPLAYHEIGHT==480)
		{
			setGlobalValue("y.menutoilet","143");
		}
		
		if (App.DISPLAYHEIGHT==800)
		{
			setGlobalValue("y.menutoilet","255");
		}
		
		setGlobalValue("sz-ad-x", "0", false);
		setGlobalValue("sz-ad-h", ""+App.loadImage("/menu_bg.png").getHeight(), false);
		setGlobalValue("sz-ad-w", ""+DISPLAYWIDTH, false);
		// The ad strip sits at the bottom of the view and is as tall as the menu background. The
		// highscore area shrinks by the same height.
		setGlobalValue("sz-ad-y", (getGlobalValueInt("szh-100")-getGlobalValueInt("sz-ad-h"))+"", false);
		setGlobalValue("sz-hs-h", (getGlobalValueInt("sz-body-h")-getGlobalValueInt("sz-ad-h"))+"", false);
	}

	protected void onSetGlobalValue(String name, String value)
	{
		if(name.compareTo("sys.vibration")==0)
		{
			// Each handled setting is stored and saved at once, and the base hook still runs for
			// every name.
			setGlobalValue(name, value, false);
			saveGameSettings();
			if (value.compareTo("on")==0)
			{
				// The item-select value is 1 when the setting is on and 2 when it is off. Turning
				// vibration on also vibrates for one second.
				setGlobalValue("vibration.item-select","1", false);
				vibrate(1000);
			}
			else
			{
				setGlobalValue("vibration.item-select","2", false);
			}
		}
		else
		if(name.compareTo("sys.sound")==0)
		{
			setGlobalValue(name, value, false);
			saveGameSettings();
			if (value.compareTo("on")==0)
			{
				setGlobalValue("sound.item-select","1", false);
			}
			else
			{
				setGlobalValue("sound.item-select","2", false);
			}
		}
		else
		if(name.compareTo("hs.nickname")==0)
		{
			setGlobalValue(name, value, false);
			saveGameSettings();
		}
		super.onSetGlobalValue(name, value);
	}

	private void loadGameSettings()
	{
		byte [] data = App.loadData(App.APPID +"_sett");
		// With no stored record, the nickname is set to empty and a record is written right away.
		if(data == null)
		{
			setGlobalValue("hs.nickname", "", false);
			saveGameSettings();
		}
		else
		{
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(bin);
			try
			{
				 // A read failure is swallowed and leaves the nickname global unchanged.
				 setGlobalValue("hs.nickname", 			stream.readUTF(), false);
			}
			catch (Exception e)
			{

			}
		}
	}

	private void saveGameSettings()
	{
		// The game record holds only the nickname, as one UTF string in the format
		// loadGameSettings reads back. Write errors are ignored.
		saveSystemSettings(); // Call base class implementation
		// Then add game specific bytes
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		try
		{
			dout.writeUTF(	getGlobalValue("hs.nickname","") );
			App.saveData(App.APPID +"_sett", bout.toByteArray());
		}
		catch (Exception e)
		{

		}
	}
	protected void onPaintSK(Graphics g)
	{
		super.onPaintSK(g);
	}

}
