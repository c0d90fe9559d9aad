/*
 * Starts the MIDlet against a port where nothing listens, checks that Goto Game leads to the game
 * canvas in state 9, and that 5 after loading opens the main menu with its five items in state 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void withNoAdServerGotoGameLeadsThroughTheSplashToTheMainMenu() throws Exception {
		WRAPPER midlet = Phone.start(Phone.closedUrl());
		Activation activation = Phone.awaitActivation("Please press Goto Game to continue.");

		Phone.command(activation.gotoGameCommand);
		Phone.await("the splash", () -> Phone.current() == midlet.gameView);
		Phone.await("the loading", () -> midlet.gameView.loadProgress == 20);
		assertEquals(9, GameScreen.state);

		// Key 5 goes through the emulator's display access here, not through the canvas handlers
		// that Phone.key calls by reflection.
		Phone.access().keyPressed(Canvas.KEY_NUM5);
		Phone.await("the main menu", () -> Phone.current() == midlet.menu);
		assertArrayEquals(new String[] { "Training mode", "Championship", "Sounds: On", "Help. .", "About. ." },
				Phone.items((List) Phone.current()));
		assertTrue(GameScreen.state == 0);

		// Loading alone stays below 20, which initMenus sets once the menu exists.
		midlet.gameView.loadProgress = 0;
		// Runs the image loading again on its own, from progress 0.
		midlet.gameView.loadImages();
		assertTrue(midlet.gameView.loadProgress < 20);
	}
}
