/*
 * Checks that key 0 in a training match sets GameScreen.state to 4 and holds it there, and that a
 * second 0 returns state 1 with serving working again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {

	@Test
	public void zeroPausesAndResumes() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu();
		Phone.startTraining(midlet);
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(4, GameScreen.state);
		Thread.sleep(300);
		assertEquals("nothing moves while paused", 4, GameScreen.state);
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(1, GameScreen.state);
		Phone.serve();
	}
}
