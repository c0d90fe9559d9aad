/*
 * Checks scoring, match, serve and save rules on one running MIDlet by setting the game's static
 * fields and forcing point phases. The tests run in name order and share the game's state. Before
 * each one a training match is started unless the state is already 1 or 3, so
 * matchIsWonAsMatchTargetSays, which ends at state 0, is followed by a fresh match.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {

	private static WRAPPER midlet;

	@BeforeClass
	public static void startThePhone() throws Exception {
		midlet = Phone.startAtMainMenu();
	}

	@Before
	public void playATrainingMatch() throws Exception {
		if (GameScreen.state != 1 && GameScreen.state != 3) {
			Phone.startTraining(midlet);
		}
	}

	/**
	 * Scores are static fields, set directly without playing.
	 */
	private static void scores(int player, int opponent) {
		GameScreen.playerScore = player;
		GameScreen.opponentScore = opponent;
	}

	@Test
	public void gameIsWonAtElevenOnlyWithTwoPointsLead() throws Exception {
		// From 10-10 a won point gives 11-10 and still no game; from 11-10 it gives the game,
		// phase 9 and one game won.
		GameScreen.totalPlayerWins = 0;
		scores(10, 10);
		Phone.setGame("rallyPhase", 0);
		Phone.endPoint(5);
		assertEquals(11, GameScreen.playerScore);
		assertEquals(0, GameScreen.totalPlayerWins);

		scores(11, 10);
		Phone.setGame("rallyPhase", 0);
		Phone.endPoint(5);
		assertEquals(9, Phone.game("pointPhase"));
		assertEquals(1, GameScreen.totalPlayerWins);
	}

	@Test
	public void gamePointIsShownAfterThePraiseOfThePoint() throws Exception {
		GameScreen game = midlet.gameView;
		// Starting at 9-5, the praise bubble of phase 5 must reach full size, then the Game Point
		// bubble of phase 6, and the point leaves the player at 10.
		Phone.await("a point in play", () -> Phone.game("pointPhase") == 0 && GameScreen.state == 1);
		scores(9, 5);
		Phone.setGame("rallyPhase", 0);
		Phone.setGame("strokeDistance", 100);
		Phone.enterPhase(5, 0);
		boolean[] praised = new boolean[1];
		boolean[] gamePoint = new boolean[1];
		Phone.await("the next point", () -> {
			// A bubble counts as shown when bubbleGrowth reaches 10 during its phase.
			boolean bubble = (Integer) Phone.field(game, "bubbleGrowth") == 10;
			praised[0] |= bubble && Phone.game("pointPhase") == 5;
			gamePoint[0] |= bubble && Phone.game("pointPhase") == 6;
			return Phone.game("pointPhase") == 0;
		});
		assertEquals(true, praised[0]);
		assertEquals("Game Point", true, gamePoint[0]);
		assertEquals(10, GameScreen.playerScore);
	}

	@Test
	public void matchIsWonAsMatchTargetSays() throws Exception {
		// 3-2 in games is no win and gives phase 6; 3-1 is a win, phase 19, and the game goes back
		// to state 0.
		GameScreen.totalPlayerWins = 3;
		GameScreen.totalOpponentWins = 2;
		Phone.endPoint(9);
		assertEquals("three games but no two games' lead", 6, Phone.game("pointPhase"));

		GameScreen.totalPlayerWins = 3;
		GameScreen.totalOpponentWins = 1;
		Phone.endPoint(9);
		assertEquals("YOU WIN", 19, Phone.game("pointPhase"));
		Phone.await("GAME OVER", () -> GameScreen.state == 0);
	}

	@Test
	public void saveThenLoadRestoresEverySavedField() throws Exception {
		GameScreen game = midlet.gameView;
		int playing = GameScreen.state;
		GameScreen.state = 4;
		GameScreen.versusMode = true;
		scores(7, 4);
		GameScreen.totalPlayerWins = 2;
		GameScreen.totalOpponentWins = 1;
		GameScreen.sideIndex = 3;
		game.backgroundIndex = 2;
		game.opponentIndex = 5;
		game.tournamentRound = 1;
		GameScreen.unusedIndex = 9;
		GameScreen.selectedFlagIndex = 12;
		int[] flags = new int[15];
		int[] players = new int[15];
		for (int i = 0; i < 15; i++) {
			flags[i] = game.slotFlags[i] = i + 20;
			// Slot flags 20 to 34 and players cycling 0 to 7.
			players[i] = game.slotPlayers[i] = i % 8;
		}
		assertEquals(true, midlet.store.saveGame());

		GameScreen.versusMode = false;
		scores(0, 0);
		GameScreen.totalPlayerWins = GameScreen.totalOpponentWins = GameScreen.sideIndex = 0;
		game.backgroundIndex = game.opponentIndex = game.tournamentRound = 0;
		GameScreen.unusedIndex = GameScreen.selectedFlagIndex = 0;
		game.slotFlags = new int[15];
		game.slotPlayers = new int[15];
		assertEquals(true, midlet.store.loadGame());

		assertEquals(true, GameScreen.versusMode);
		assertArrayEquals(new int[] { 7, 4, 2, 1, 3, 2, 5, 1, 9, 12 }, new int[] { GameScreen.playerScore,
				GameScreen.opponentScore, GameScreen.totalPlayerWins, GameScreen.totalOpponentWins, GameScreen.sideIndex,
				game.backgroundIndex, game.opponentIndex, game.tournamentRound, GameScreen.unusedIndex,
				GameScreen.selectedFlagIndex });
		assertArrayEquals(flags, game.slotFlags);
		assertArrayEquals(players, game.slotPlayers);
		// Versus mode and the opponent are reset so later tests play ordinary training.
		GameScreen.versusMode = false;
		game.opponentIndex = 0;
		GameScreen.state = playing;
	}

	@Test
	public void serveChangesEverySecondPoint() throws Exception {
		// Each row gives player score, opponent score and the expected sideIndex after the point:
		// 1-0 gives 1, 1-1 gives 2, 2-1 gives 3, and 2-2 wraps to 0.
		int[][] points = { { 1, 0, 1 }, { 1, 1, 2 }, { 2, 1, 3 }, { 2, 2, 0 } };
		GameScreen.sideIndex = 0;
		for (int[] point : points) {
			scores(point[0], point[1]);
			Phone.endPoint(6);
			assertEquals(point[2], GameScreen.sideIndex);
		}
	}
}
