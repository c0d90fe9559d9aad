/*
 * Plays a championship through the bracket by forcing each match's end. The bracket holds 15
 * slots: 0 to 7 are the first round, 8 to 11 the second, 12 and 13 the final and 14 the champion.
 * The player is player 0 and starts in slot 0, and the winner of slots i and i+1 moves to the slot
 * after the round plus (i - first)/2. After each won match the test checks the advance of the
 * player and of the other winners, and the next opponent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChampionshipTest {

	@Test
	public void threeWonMatchesMakeAChampion() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu();
		GameScreen game = midlet.gameView;
		Phone.choose(midlet.menu, "Championship");
		// State 14 is sex selection; holding 6 picks gender 1, and holding 5 moves on to flag
		// choice, state 13.
		Phone.await("Select your sex", () -> GameScreen.state == 14);
		Phone.hold(Canvas.KEY_NUM6, () -> (Integer) Phone.field(game, "gender") == 1);
		Phone.hold(Canvas.KEY_NUM5, () -> GameScreen.state == 13 && Phone.game("flagCount") > 0);
		// Fire confirms the flag and the draw: state 10, the player's flag in slot 0 and eight
		// different flags in the first round.
		Phone.key(game.getKeyCode(Canvas.FIRE));
		assertEquals(10, GameScreen.state);
		assertEquals(GameScreen.selectedFlagIndex, game.slotFlags[0]);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < i; j++) {
				assertNotEquals("distinct flags in the bracket", game.slotFlags[i], game.slotFlags[j]);
			}
		}

		int[][] rounds = { { 0, 7 }, { 8, 11 }, { 12, 13 } };
		for (int round = 0; round < 3; round++) {
			int[] slots = rounds[round];
			// Each round steps through the diagram (15), state 11 and the match (1).
			Phone.hold(Canvas.KEY_NUM5, () -> GameScreen.state == 15);
			Phone.hold(Canvas.KEY_NUM5, () -> GameScreen.state == 11);
			Phone.hold(Canvas.KEY_NUM5, () -> GameScreen.state == 1);
			assertEquals(round, game.tournamentRound);

			// Phase 19 ends the match as a win.
			Phone.endPoint(19);
			int won = round + 1;
			Phone.await("the next round", () -> game.tournamentRound == won);
			// Winners land after the round's last slot: round 0 goes to 8, round 1 to 12 and round
			// 2 to 14.
			int next = slots[1] + 1;
			assertEquals("the player is in the next round", 0, game.slotPlayers[next]);
			assertEquals(game.slotFlags[0], game.slotFlags[next]);
			if (round < 2) {
				// In round 0 the pair 2 and 3 feeds slot 9 and the pair 4 and 5 feeds slot 10; the
				// player's own pair is skipped.
				for (int i = slots[0] + 2; i < slots[1]; i += 2) {
					int winner = game.slotPlayers[next + (i - slots[0]) / 2];
					assertEquals(true, winner == game.slotPlayers[i] || winner == game.slotPlayers[i + 1]);
				}
				// The next opponent is whoever sits beside the player's new slot.
				assertEquals(game.slotPlayers[next + 1], game.opponentIndex);
				Phone.await("Next Opponent", () -> GameScreen.state == 10);
			}
		}
		// After the final the diagram shows once more, then key 5 returns to the start menu.
		Phone.await("the tournament diagram", () -> GameScreen.state == 15);
		Phone.hold(Canvas.KEY_NUM5, () -> GameScreen.state == 0);
		Phone.await("the start menu", () -> Phone.items(midlet.menu)[0].equals("Training mode"));
	}
}
