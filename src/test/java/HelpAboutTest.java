/*
 * Opens Help and then About from the main menu, checks each form's title and the start of its
 * text, and goes Back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HelpAboutTest {

	@Test
	public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu();
		String[][] forms = { { "Help. .", "You can access the menu" }, { "About. .", "Name: PingPong " } };
		for (String[] form : forms) {
			Phone.choose(midlet.menu, form[0]);
			Phone.await(form[0], () -> Phone.current() instanceof Form);
			Form shown = (Form) Phone.current();
			assertEquals(form[0], shown.getTitle());
			assertTrue(((StringItem) shown.get(0)).getText().startsWith(form[1]));
			Phone.command("Back");
			Phone.await("the menu", () -> Phone.current() == midlet.menu);
		}
	}
}
