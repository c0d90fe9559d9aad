/*
 * Exit Game asks for confirmation with a fixed text: No returns to the menu, and Yes ends the
 * MIDlet directly, since no end ad has been cached in this run.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitGameTest {

	@Test
	public void exitGameWarnsNoReturnsYesEnds() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu("--resizableDevice", "128", "128");
		Phone.choose(midlet.menu, "Exit Game");
		Phone.await("the warning", () -> Phone.current() instanceof Form);
		assertEquals("You are about to exit the program! Are you sure?",
				((StringItem) ((Form) Phone.current()).get(0)).getText());
		Phone.command("No");
		Phone.await("the menu", () -> Phone.current() == midlet.menu);

		Phone.choose(midlet.menu, "Exit Game");
		Phone.await("the warning", () -> Phone.current() instanceof Form);
		Phone.command("Yes");
		Phone.await("the end, with no end ad cached", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
