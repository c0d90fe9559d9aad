import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class WrapperMenuTest {

	/**
	 * Static so that selected, scrolled and choose can read the canvas without passing it.
	 */
	private static MenuCanvas menu;

	/**
	 * Reads the canvas's private selectedIndex by reflection.
	 */
	private static int selected() throws Exception {
		return (Integer) Phone.field(menu, "selectedIndex");
	}

	/**
	 * Reads the canvas's private scrollY by reflection, which the loops below expect to go
	 * negative when scrolled down.
	 */
	private static int scrolled() throws Exception {
		return (Integer) Phone.field(menu, "scrollY");
	}

	/**
	 * Steps with 8 while the selection is below index and with 2 while it is above, then presses 5
	 * to pick the item.
	 */
	private static void choose(int index) throws Exception {
		while (selected() < index) {
			Phone.key(Canvas.KEY_NUM8);
		}
		while (selected() > index) {
			Phone.key(Canvas.KEY_NUM2);
		}
		Phone.key(Canvas.KEY_NUM5);
	}

	@Test
	public void menuMovesScrollsLogsInShowsHelpOpensTheCommunityAndExits() throws Exception {
		WRAPPER midlet = Phone.startAtWrapperMenu("--resizableDevice", "128", "128");
		menu = (MenuCanvas) Phone.current();
		List<String> requests = new ArrayList<>();
		Message.addListener((level, title, text, error) -> requests.add(title + text));

		// Keeps pressing down while the selection is still 0 or nothing has scrolled; the bound of
		// 10 presses turns a menu that never scrolls into a failure.
		for (int presses = 0; selected() == 0 || scrolled() == 0; presses++) {
			assertTrue("down moves and scrolls", presses < 10);
			Phone.key(Canvas.KEY_NUM8);
		}
		// Keeps pressing up while the selection is above 0 or the scroll is still negative, so it
		// ends at the top with scroll back at 0.
		for (int presses = 0; selected() > 0 || scrolled() < 0; presses++) {
			assertTrue("up moves and scrolls back", presses < 10);
			Phone.key(Canvas.KEY_NUM2);
		}

		choose(1);
		Phone.await("the login form", () -> Phone.current() instanceof Form);
		Form login = (Form) Phone.current();
		((TextField) login.get(0)).setString("Ann");
		((TextField) login.get(1)).setString("secret");
		Phone.command("OK");
		Phone.await("the menu", () -> Phone.current() == menu);
		assertEquals("Ann", AdCache.readLogin()[0]);

		choose(2);
		Phone.await("the help text", () -> Phone.current() instanceof Activation && ((Form) Phone.current()).get(0) instanceof StringItem);
		assertTrue(((StringItem) ((Form) Phone.current()).get(0)).getText().startsWith("Play PingPong with the hovr community"));
		// The Back command is pressed inside await because Phone.command throws until the screen
		// has that command, and await retries on that error.
		Phone.await("Back", () -> {
			Phone.command("Back");
			return true;
		});
		Phone.await("the menu", () -> Phone.current() == menu);

		choose(3);
		// Opening the community page shows up as an emulator message whose text contains the
		// /community URL.
		Phone.await("the community page", () -> requests.toString().contains("/community"));

		choose(4);
		// Exit is shown by the emulator's current MIDlet no longer being this one.
		Phone.await("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
