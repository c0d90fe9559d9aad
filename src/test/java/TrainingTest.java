/*
 * Plays a training match from the country screen to game over. It moves the flag right and
 * confirms it, steps opponent and background with 6 and confirms each with 5, then serves and uses
 * keys 4, 8 and 3. Finally it forces the opponent's score up and waits for the loss and the return
 * to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TrainingTest {

	@Test
	public void aTrainingMatchFromCountryToGameOver() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu();
		GameScreen game = midlet.gameView;
		Phone.choose(midlet.menu, "Training mode");
		// Waits until the country screen, state 13, reports 40 flags, so that flagSelection is
		// read after the screen is set up.
		Phone.await("Select Your Country", () -> GameScreen.state == 13 && Phone.game("flagCount") == 40);
		int flag = Phone.game("flagSelection");
		Phone.key(game.getKeyCode(Canvas.RIGHT));
		assertEquals(flag + 1, Phone.game("flagSelection"));
		Phone.key(game.getKeyCode(Canvas.FIRE));
		assertEquals(10, GameScreen.state);
		assertEquals(flag + 1, GameScreen.selectedFlagIndex);

		// hold keeps 6 down until opponentIndex changes, so the game's own key handling sees the
		// press before it is released.
		Phone.hold(Canvas.KEY_NUM6, () -> game.opponentIndex == 1);
		Phone.hold(Canvas.KEY_NUM5, () -> GameScreen.state == 11);
		Phone.hold(Canvas.KEY_NUM6, () -> game.backgroundIndex == 1);
		Phone.hold(Canvas.KEY_NUM5, () -> GameScreen.state == 1);

		Phone.serve();
		int x = Phone.game("playerX");
		Phone.hold(Canvas.KEY_NUM4, () -> Phone.game("playerX") < x);
		Phone.hold(Canvas.KEY_NUM8, () -> (Integer) Phone.field(game, "verticalOffset") > 0);
		Phone.hold(Canvas.KEY_NUM3, () -> Phone.game("shotType") == 2);
		Phone.await("the first point", () -> GameScreen.playerScore + GameScreen.opponentScore == 1);

		// The scores and wins are set directly so that the points played next lead to pointPhase
		// 20 without playing a whole match.
		GameScreen.opponentScore = 10;
		GameScreen.totalOpponentWins = 2;
		// A one-element array lets the lambda record the bubble, since it can only capture
		// effectively final locals.
		boolean[] bubble = new boolean[1];
		Phone.await("YOU LOSE", () -> {
			// The |= keeps the flag once bubbleGrowth has been seen at 10, even if it changes
			// before a later poll.
			bubble[0] |= (Integer) Phone.field(game, "bubbleGrowth") == 10;
			// Serving whenever it is the player's turn keeps points being played until the match
			// ends.
			if (GameScreen.state == 1 && GameScreen.sideIndex < 2 && Phone.game("serveStage") == 0) {
				Phone.serve();
			}
			return Phone.game("pointPhase") == 20;
		});
		assertTrue("a coach's speech bubble", bubble[0]);
		Phone.await("GAME OVER", () -> GameScreen.state == 0 && (Boolean) Phone.field(game, "menuActive"));
		assertTrue(Phone.items(midlet.menu)[0].equals("Training mode"));
	}
}
