/*
 * Reaches the wrapper's menu with the stub ads cached on a 128 by 128 screen, enters the game and
 * exits through its main menu. The exit then shows the cached end ads, en-1 and then mx-2, after
 * the start run's st-1 and mx-1, before the MIDlet ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitAdsTest {

	@Test
	public void exitGameShowsTheCachedEndAdsThenEnds() throws Exception {
		WRAPPER midlet = Phone.startAtWrapperMenu("--resizableDevice", "128", "128");
		// The first key 5 starts the game, which loads to 20; the second reaches its main menu.
		Phone.key(Canvas.KEY_NUM5);
		Phone.await("the loading", () -> Phone.current() == midlet.gameView && midlet.gameView.loadProgress == 20);
		Phone.key(Canvas.KEY_NUM5);
		Phone.await("the main menu", () -> Phone.current() == midlet.menu);
		Phone.choose(midlet.menu, "Exit Game");
		Phone.await("the warning", () -> Phone.current() != midlet.menu);
		Phone.command("Yes");

		for (String ads : new String[] { "s=st-1 s=mx-1 e=en-1", "s=st-1 s=mx-1 e=en-1 e=mx-2" }) {
			Phone.await(ads, () -> Phone.current() instanceof Activation && ads.equals(Phone.shownAds())
					&& ((Activation) Phone.current()).get(0) instanceof ImageItem);
			Phone.command("Continue");
		}
		Phone.await("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
