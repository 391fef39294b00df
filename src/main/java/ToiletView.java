/*
 * Runs a timed game in which downward drags feed speed into a virtual paper position until 90
 * sheets of 1000 units each are unrolled. frame drives everything: first a countdown intro, then
 * on each tick it adds speed to the position, updates the elapsed time, checks for completion and
 * applies drag. After completion it waits FRAMES_END frames before activating the game-over view.
 * Pointer input is ignored during the intro and after completion, and the static helpers fill the
 * highscore group and hash globals.
 */
import com.exploringxml.xml.Node;
import com.lunagames.pharo.core.App;
import com.lunagames.pharo.core.IView;
import com.lunagames.pharo.core.LunastreamsAd;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToiletView implements IView
{
	Image imgBg;
	Image imgSheet;
	Image imgRol;
	static final int DRAG = 8;

	static final int FRAMES_END = 90;
	static final int FRAMES_GETREADY = 60;
	static final int FRAMES_ROL= 16;
	static final int VIRTUAL_PAPER_LENGTH= 1000;

	static final int NR_TODO = 90;
	
	static final int X_ROL = 22;
	static final int X_SHEET = 142;
	static int Y_TIME = 90; 
	static int Y_ROL = 195; 
	static int Y_SHEET_TOP = Y_ROL + 92; 

	int paperPos;
	boolean drag;
	int speed;
	int toGo;
	long tmStart;
	long tmCurrent;
	long tmEnd;
	boolean done;
	boolean intro;
	String sGetReady;
	int frame;
	String sTm;
	long milliPress;
	int xPress,yPress;
	int xPrev,yPrev;
	int xRelease,yRelease;
	long milliRelease;
	int x,y,w,h;

	int papersDone()
	{
		return paperPos/VIRTUAL_PAPER_LENGTH;
	}

	int posInCurrentPaper()
	{
		// Gives the position within the current sheet, from 0 to 999: a paperPos of 2350 means
		// sheet 2 and position 350.
		return paperPos-(paperPos/VIRTUAL_PAPER_LENGTH)*VIRTUAL_PAPER_LENGTH;
	}

	int ySheet()
	{
		float v = posInCurrentPaper();
		// Scales that position to the sheet image height, so with a 200-pixel image 350 becomes
		// 70.
		float  mul = (float)imgSheet.getHeight()/VIRTUAL_PAPER_LENGTH;
		return (int)(v*mul);
	}

	int papersToDo()
	{
		return 0;
	}

	int rolFrame()
	{
		// Maps sheets done onto roll images 0 to 15, so 45 sheets gives image 7. The last image is
		// held back until done, and any higher value is clamped to it.
		float pct = (float)papersDone()/91;
		int fr = (int)(FRAMES_ROL*pct);
		if(fr == FRAMES_ROL-1 && !done)
		fr--;
		if(fr >= FRAMES_ROL)
		{
			fr = FRAMES_ROL-1;
		}
		return fr;
	}

	void start()
	{
		tmStart = System.currentTimeMillis();
	}

	void stop()
	{
		tmEnd = System.currentTimeMillis();
		frame = 0;

	}

	public static String timeToString(long date)
	{

		// Formatting in GMT makes the elapsed milliseconds read as a plain duration. Hours are
		// dropped, so 65123 ms gives 01:05:123. The shared static s_date is reused on every call.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		s_date.setTime(date);
		c.setTime(s_date);

		int m = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);
		int ms = c.get(Calendar.MILLISECOND);
		return (m<10?"0":"")+m+":"+(s<10?"0":"")+s+":"+(ms<10?"00":ms<100?"0":"")+ms;
	}

	/**
    * Called after the view has been loaded.
    */
	public void init(int viewId, int prevViewId,Node config,boolean isTopLevel)
	{
		for(int i = 1; i<FRAMES_ROL;i++)
		{
			App.loadImage("/roll_"+i+".png", true);			
		}
		
		// These positions are statics, so the values read here carry over into later instances.
		Y_ROL   = App.getGlobalValueInt("y.rol", Y_ROL);
		
		Y_SHEET_TOP = App.getGlobalValueInt("y.sheet", Y_SHEET_TOP);
		
		if (App.DISPLAYWIDTH<=240)
			Y_TIME = 8;
		if (App.DISPLAYHEIGHT==480)
			Y_TIME = 45;
		
		
		
		reset();
		LunastreamsAd.prefetch();
	}

	void reset()
	{
		toGo = 0;
		paperPos = 0;
		speed=0;
		milliPress=0;
		milliRelease=0;
		xPress=yPress=0;
		xPrev=yPrev=0;
		xRelease=yRelease=0;
		drag = false;
		tmStart=tmCurrent=tmEnd = 0;
		sTm = "";

		imgSheet = App.loadImage("/game_sheet.png", true);
		imgRol = App.loadImage("/roll_0.png", true);
		imgBg = App.loadImage("/game_bg.png");

		intro = true;

		done = false;
		frame = 0;
		sGetReady = "";
		App.setSK1("Restart");
	}

	/**
    * Called for the view to initialize its position and size.
    */
	public void initPosition(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.w = width;
		this.h = height;
	}

	public void close(boolean isTopLevel)
	{

	}

	static private String HSHASH = "HS_HASH_KEY_PLACEHOLDER";
	public static int HSGROUP = 141;

	public static void initGlobalsForHighscoreSubmit()
	{
		App.setGlobalValue("hs.hash", ""+calcHashCode(App.getGlobalValueInt("hs.score"), App.getGlobalValue("hs.nickname") ));
	}
	public static void initGlobalsForHighscoreUpdate()
	{
		App.setGlobalValue("hs.group", ""+HSGROUP);
		App.setGlobalValue("hs.score", "");
		App.setGlobalValue("hs.hash", "");
	}

	static Date s_date = new Date();

	void calcDrag()
	{
		// Drag is 5% of speed but never less than DRAG: speed 300 loses 15, speed 100 loses 8, and
		// speed never goes below zero.
		int drag = (int)((float)speed/100.0*5);

		if(drag<DRAG)
		drag=DRAG;

		speed-=drag;
		if(speed<0)
		speed=0;
	}

	public void frame()
	{
		if(intro)
		{
			float pct = (float)frame/FRAMES_GETREADY;
			// Counts down from 4 to 1 over the 60 intro frames: frame 0 shows 4, frame 30 shows 2
			// and frame 59 shows 1.
			pct = ((1-pct)*10)/3f;
			sGetReady = "Get Ready... " + (int)(pct+1);
			
			if(frame>=FRAMES_GETREADY)
			{
				frame = 0;
				intro = false;

				start();
			}
		}
		else
		{
			int rf = rolFrame();
			imgRol = App.loadImage("/roll_"+rf+".png");

			if(!done)
			{
				paperPos += speed;
				tmCurrent = System.currentTimeMillis();
				long tmD =  tmCurrent - tmStart;

				sTm = ToiletView.timeToString( tmD );

				checkDone();
				calcDrag();
			}
			else
			{
				// After completion the paper keeps moving at its last speed, because calcDrag no
				// longer runs.
				paperPos += speed;

			}
		}
		frame++;

		// stop resets frame to zero, so the game-over view opens FRAMES_END frames after
		// completion.
		if(done && frame>= FRAMES_END)
		{
			App.activateView(App.getGlobalValueInt("view.gameover"));
			App.setSK1("");
			App.setSK2("");
		}
	}

	void checkDone()
	{

		if(papersDone()>=NR_TODO)
		{
			stop();
			done = true;

			long tmD =  tmEnd - tmStart;
			sTm = ToiletView.timeToString( tmD);
			App.setGlobalValue("hs.strtime", sTm);
			App.setGlobalValue("hs.score", ""+tmD);
			App.setGlobalValue("hs.group", ""+HSGROUP);
			App.vibrate(50);
		}
	}

	public void move(int x, int y)
	{
		this.x += x;
		this.y += y;
	}


	public void paint(Graphics g)
	{
		g.drawImage(imgBg,0,0,Graphics.TOP | Graphics.LEFT);

		int ys = ySheet();
		int xs = imgRol.getWidth() + X_ROL;
		g.drawImage(imgRol, X_ROL,Y_ROL, Graphics.TOP | Graphics.LEFT);

		// Once a sheet is done, a second sheet is drawn one image-height lower. The clipped draw
		// below is centred vertically on the sheet offset, so only the part below Y_SHEET_TOP
		// shows.
		int sheetsDone = papersDone();
		if(sheetsDone-1<NR_TODO)
			g.drawImage(imgSheet, xs, Y_SHEET_TOP + ys, Graphics.TOP | Graphics.RIGHT);
		if(sheetsDone>0 && sheetsDone-2<NR_TODO)
			g.drawImage(imgSheet, xs, Y_SHEET_TOP + ys+imgSheet.getHeight(), Graphics.TOP | Graphics.RIGHT);

		if (!done && ys>0)
		{
			App.pushClip(g, 0, Y_SHEET_TOP, App.DISPLAYWIDTH, App.DISPLAYHEIGHT);
			g.drawImage(imgSheet, xs, Y_SHEET_TOP + ys, Graphics.RIGHT | Graphics.VCENTER);
			App.popClip(g);
		}
				
		g.setColor(0xffffffff);
		g.setFont(App.getFont("$header"));
		if(intro)
		{
			g.drawString(sGetReady, App.DISPLAYWIDTH>>1, Y_TIME, Graphics.TOP | Graphics.HCENTER);
		}
		else if(!done || App.isFlashed() )
		{
			g.drawString(sTm, App.DISPLAYWIDTH>>1, Y_TIME, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void pause()
	{
	}

	public void keyPressed(int key, int action)
	{
		if (key==App.LSK)
			reset();
	}
	public void keyReleased(int key, int action)
	{
	}

	boolean isUIDisabled()
	{
		return (intro ||done);
	}

	public void pointerDragged(int xp, int yp)
	{
		if(isUIDisabled())
		return;

		// The first drag after a press only records the position. Later events add downward
		// movement to speed, while upward movement never lowers it and only vibrates when speed is
		// above 50.
		if(drag)
		{
			int m = yp-yPrev;
			if(speed>50 && m<0)
			App.vibrate(10);
			diff = m;
			if(m>0 )
			{
				speed+=m ;
			}

			if(speed<0)
			speed=0;

		}
		xPrev = xp;
		yPrev = yp;

		drag = true;
	}
	int diff;
	public void pointerPressed(int xp, int yp)
	{
		if(isUIDisabled())
		return;
		milliPress = System.currentTimeMillis();
		xPress = xp;
		yPress = yp;
		xPrev = xp;
		yPrev = yp;
		drag = false;
	}


	public void pointerReleased(int xp, int yp)
	{
		if(isUIDisabled())
		return;
		milliRelease = System.currentTimeMillis();
		xRelease = xp;
		yRelease = yp;

		drag =false;
	}

	public void resume()
	{
	}


	private static long SDBMHash(String str)
	{
		int hash = 0;
		for (int i = 0; i < str.length(); i++)
		{
			// Equals hash times 65599 plus the character, wrapping on int overflow; the mask keeps
			// the result non-negative.
			hash = str.charAt(i) + (hash << 6) + (hash << 16) - hash;
		}
		return 0x7fffffff & hash;
	}

	private static String calcHashCode(int score, String nickname)
	{
		return ""+SDBMHash(HSHASH + score + nickname);
	}

}
