/*
 * During a training match, key code 35 and then -6 each open the in-game menu. The test checks its
 * items, resumes play at state 1, saves with the fixed confirmation alert, and gives up, which
 * returns the game to state 0 and the menu to its start items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class InGameMenuTest {

	@Test
	public void poundOpensTheMenuThatResumesSavesAndGivesUp() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu();
		Phone.startTraining(midlet);
		midlet.gameView.keyPressed(35);
		Phone.await("the in-game menu", () -> Phone.current() == midlet.menu);
		assertArrayEquals(new String[] { "Resume Game", "Save", "Give up", "Sounds: On", "Help. .", "About. ." },
				Phone.items(midlet.menu));
		Phone.choose(midlet.menu, "Resume Game");
		Phone.await("the match", () -> Phone.current() == midlet.gameView);
		assertEquals(1, GameScreen.state);

		midlet.gameView.keyPressed(-6);
		Phone.await("the in-game menu", () -> Phone.current() == midlet.menu);
		Phone.choose(midlet.menu, "Save");
		Phone.await("the saved alert", () -> Phone.current() instanceof Alert);
		assertEquals("Your game was saved!\n", ((Alert) Phone.current()).getString());
		Phone.dismissAlert();

		Phone.await("the in-game menu", () -> Phone.current() == midlet.menu);
		Phone.choose(midlet.menu, "Give up");
		assertEquals(0, GameScreen.state);
		assertArrayEquals(new String[] { "Training mode", "Championship", "Load", "Sounds: On", "Help. .", "About. ." },
				Phone.items(midlet.menu));
	}
}
