/*
 * Saves a training match at 7-5 with one game won, gives up, and zeroes those values so only
 * loading can bring them back. Load must then resume the match at state 1 with the restored values
 * and the in-game menu, and a serve checks that play goes on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class LoadTest {

	@Test
	public void loadRestoresTheSavedMatchAndPlaysOn() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu();
		GameScreen game = midlet.gameView;
		Phone.startTraining(midlet);
		GameScreen.playerScore = 7;
		GameScreen.opponentScore = 5;
		GameScreen.totalPlayerWins = 1;
		game.keyPressed(35);
		Phone.await("the in-game menu", () -> Phone.current() == midlet.menu);
		Phone.choose(midlet.menu, "Save");
		Phone.await("the saved alert", () -> Phone.current() instanceof Alert);
		Phone.dismissAlert();
		Phone.await("the in-game menu", () -> Phone.current() == midlet.menu);
		Phone.choose(midlet.menu, "Give up");
		// Zeroed after giving up so the asserts can only pass through the load.
		GameScreen.playerScore = 0;
		GameScreen.opponentScore = 0;
		GameScreen.totalPlayerWins = 0;

		Phone.choose(midlet.menu, "Load");
		Phone.await("the restored match", () -> Phone.current() == game && GameScreen.state == 1);
		assertEquals(7, GameScreen.playerScore);
		assertEquals(5, GameScreen.opponentScore);
		assertEquals(1, GameScreen.totalPlayerWins);
		assertArrayEquals(new String[] { "Resume Game", "Save", "Give up", "Sounds: On", "Help. .", "About. ." },
				Phone.items(midlet.menu));
		Phone.serve();
	}
}
