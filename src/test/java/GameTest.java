/*
 * Each test starts the game anew through Headless.main, drives it with DisplayAccess key and
 * pointer calls, and checks its globals and parts, read straight from App's statics. waitFor polls
 * a global for up to 300 × 50 ms, and view waits until sys.view equals the number held in the
 * named global. part finds a live part by reading App.parts reflectively. The static block sets a
 * fresh user.home for each run, while the starts within one test share it, which the restart tests
 * rely on.
 */
import static org.junit.Assert.*;

import com.lunagames.pharo.core.App;
import com.lunagames.pharo.core.HighscoreView;
import com.lunagames.pharo.core.LunastreamsAd;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Plays MIDletEntry on MicroEmulator's headless 360x640 phone, with its keys and taps. */
public class GameTest
{
	/**
	 * The tests rely on getGameAction mapping these codes to UP, DOWN and FIRE.
	 */
	static final int UP = -1, DOWN = -2, SELECT = -5;

	static
	{
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", "target/phone" + System.nanoTime());
	}

	static void start()
	{
		Headless.main(new String[] {"--rms", "file", "--resizableDevice", "360", "640", "--appclassloader", "system", "MIDletEntry"});
	}

	static DisplayAccess phone()
	{
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	static void keys(int... codes) throws Exception
	{
		for (int code : codes)
			phone().keyPressed(code);
		// The pause gives the frame loop time to act on the keys.
		Thread.sleep(200);
	}

	static void drag(int... ys) throws Exception
	{
		// Presses at the first y, drags through every y in turn and releases at the last, all at x
		// 180.
		phone().pointerPressed(180, ys[0]);
		for (int y : ys)
		{
			Thread.sleep(30);
			phone().pointerDragged(180, y);
		}
		phone().pointerReleased(180, ys[ys.length - 1]);
		Thread.sleep(30);
	}

	static void waitFor(String name, String value) throws Exception
	{
		for (int i = 0; i < 300 && !value.equals(App.getGlobalValue(name)); i++)
			Thread.sleep(50);
		assertEquals(name, value, App.getGlobalValue(name));
	}

	static void view(String name) throws Exception
	{
		waitFor("sys.view", App.getGlobalValue(name));
	}

	static Object field(Class<?> type, Object o, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static <T> T part(Class<T> type) throws Exception
	{
		for (Object p : (Object[]) field(App.class, null, "parts"))
			if (type.isInstance(p))
				return type.cast(p);
		return null;
	}

	static String lines() throws Exception
	{
		// Waits 1 s for the network thread; an answer that comes later would still read
		// "Loading...".
		Thread.sleep(1000);
		return (String) field(HighscoreView.class, part(HighscoreView.class), "text");
	}

	static void toMenu() throws Exception
	{
		start();
		view("view.splash");
		keys(SELECT);
		view("view.menu");
	}

	static ToiletView play() throws Exception
	{
		keys(SELECT);
		view("view.game");
		ToiletView game = part(ToiletView.class);
		// A drag during the intro must not move the paper.
		drag(100, 110, 600);
		assertEquals(0, game.paperPos);
		while (game.intro)
			Thread.sleep(50);
		return game;
	}

	static void playToGameOver() throws Exception
	{
		ToiletView game = play();
		while (!game.done)
			drag(100, 110, 600);
		view("view.gameover");
	}

	static void enterNickname(String nickname) throws Exception
	{
		keys(SELECT);
		TextBox box = (TextBox) phone().getCurrent();
		box.setString(nickname);
		phone().commandAction(new Command("OK", Command.OK, 1), box);
		waitFor("hs.nickname", nickname);
	}

	@Test
	public void startComputesTheDesignAndLeadsToTheMenu() throws Exception
	{
		toMenu();
		assertEquals("180", App.getGlobalValue("szw-50"));
		assertEquals("225", App.getGlobalValue("y.menutoilet"));
		assertEquals("566", App.getGlobalValue("sz-ad-y"));
	}

	@Test
	public void menuHoverWrapsAndATapOpensTheItem() throws Exception
	{
		toMenu();
		keys(DOWN, DOWN);
		// The wraps show six rows: down twice gives 2, up three times from 2 gives 1, 0, then 5,
		// and down from 5 gives 0.
		waitFor("sys.menu.hover", "2");
		keys(UP, UP, UP);
		waitFor("sys.menu.hover", "5");
		keys(DOWN);
		waitFor("sys.menu.hover", "0");
		// (180, 250) falls inside the first row, which opens the game.
		phone().pointerReleased(180, 250);
		view("view.game");
	}

	@Test
	public void downwardDragsUnrollTheSheetsAndTheLeftSoftKeyRestarts() throws Exception
	{
		toMenu();
		ToiletView game = play();
		// An upward drag leaves the paper unrolled.
		drag(600, 590, 100);
		assertEquals(0, game.paperPos);
		drag(100, 110, 600);
		assertTrue(game.paperPos > 0);
		// With no drags for 3 s the speed must fall to 0.
		Thread.sleep(3000);
		assertEquals(0, game.speed);
		keys(App.LSK);
		assertTrue(game.intro);
		assertEquals(0, game.paperPos);
		while (game.intro)
			Thread.sleep(50);
		while (!game.done)
			drag(100, 110, 600);
		assertEquals(game.sTm, App.getGlobalValue("hs.strtime"));
		assertTrue(App.getGlobalValueInt("hs.score") > 0);
		// A zone with a half-hour offset checks that the time text ignores the default zone: 61500
		// ms is 1 min, 1 s and 500 ms.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		assertEquals("01:01:500", ToiletView.timeToString(61500));
		view("view.gameover");
	}

	@Test
	public void gameOverShowsTheTimeAndLeadsToTheMenu() throws Exception
	{
		toMenu();
		playToGameOver();
		assertEquals(App.getGlobalValue("hs.strtime"), part(SimpleMenuBg.class).title);
		keys(DOWN, DOWN, SELECT);
		view("view.menu");
	}

	@Test
	public void nicknameIsKeptForTheNextStart() throws Exception
	{
		toMenu();
		App.setView(App.getGlobalValueInt("view.nickname"));
		enterNickname("Zed");
		// Starts again in the same JVM and user.home, so the nickname must come back from saved
		// data.
		start();
		assertEquals("Zed", App.getGlobalValue("hs.nickname"));
	}

	@Test
	public void aSubmittedTimeIsListed() throws Exception
	{
		// The server must be listening before the game posts.
		com.sun.net.httpserver.HttpServer server = HighscoreServer.start();
		try
		{
			toMenu();
			playToGameOver();
			keys(SELECT);
			enterNickname("Ann");
			keys(DOWN, SELECT);
			view("view.submit-highscore");
			String list = lines();
			// Each test has a fresh server, so the list holds exactly this one entry.
			assertTrue(list, list.matches("1\\. Ann 00:\\d\\d:\\d{3}\n"));
			keys(SELECT, DOWN, SELECT);
			view("view.update-highscore");
			// The update request sends no score and must list the same entry.
			assertEquals(list, lines());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void highscoresSayWhenTheServerIsDown() throws Exception
	{
		toMenu();
		keys(DOWN, SELECT);
		view("view.update-highscore");
		// No server runs in this test, so the request fails.
		assertEquals("The highscore server could not be reached\n", lines());
		keys(SELECT);
		view("view.menu");
	}

	@Test
	public void soundAndVibrationStaySwitchedAfterARestart() throws Exception
	{
		toMenu();
		keys(DOWN, DOWN, SELECT, DOWN, SELECT);
		waitFor("sound.item-select", "2");
		waitFor("vibration.item-select", "2");
		start();
		assertEquals("2", App.getGlobalValue("sound.item-select"));
		assertEquals("off", App.getGlobalValue("sys.vibration"));
	}

	@Test
	public void facebookItemOpensItsPageWithTheLeftSoftKey() throws Exception
	{
		StringBuffer opened = new StringBuffer();
		// The opened URL is expected at the end of an emulator message.
		Message.addListener((level, title, text, e) -> opened.append(text));
		toMenu();
		keys(UP, UP);
		assertEquals("Facebook", App.getSK1());
		keys(App.LSK);
		Thread.sleep(500);
		assertTrue(opened.toString().endsWith(App.getGlobalValue("bravo.facebook.url")));
		keys(UP);
		// Moving the hover clears the label, which was set as not kept.
		assertEquals("", App.getSK1());
	}

	@Test
	public void menuShowsTheAd() throws Exception
	{
		toMenu();
		assertNotNull(part(LunastreamsAd.class));
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		toMenu();
		keys(UP, SELECT);
		// Exit must end the MIDlet, so after it another MIDlet is current.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MIDletEntry);
	}
}
