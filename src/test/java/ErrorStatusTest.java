/*
 * A server answering 503 must leave the Goto Game info screen, and choosing it must open the game
 * at its splash, state 9.
 */
import java.io.File;

import org.junit.Test;

public class ErrorStatusTest {

	@Test
	public void anErrorStatusOffersGotoGame() throws Exception {
		int port = AdServer.serve(0, 503, new File("stubs/ads")).getAddress().getPort();
		WRAPPER midlet = Phone.start("http://localhost:" + port + "/start");
		Activation activation = Phone.awaitActivation("Please press Goto Game to continue.");
		Phone.command(activation.gotoGameCommand);
		Phone.await("the splash", () -> Phone.current() == midlet.gameView && GameScreen.state == 9);
	}
}
