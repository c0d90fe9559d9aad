/*
 * Runs the whole start path against a local HTTP server that serves a start package built from the
 * stub ads. The handler blocks on a latch until the test has seen the progress gauge, so that
 * screen cannot be missed; releasing it lets the package through. The test then pages through the
 * two start ads, checks the three cached ad stores, the menu labels and that no login is saved,
 * and picks the first item to reach the game's splash.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AdStartTest {

	@Test
	public void startShowsProgressThenTheStartAdsThenTheWrappersMenuAndStartsTheGame() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// Port 0 picks a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/start", exchange -> {
			try {
				// Holds this response until the gauge has been seen.
				answer.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] body = AdServer.startPackage("http://localhost", new File("stubs/ads"));
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.hovr.package");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		WRAPPER midlet = Phone.start("http://localhost:" + server.getAddress().getPort() + "/start");

		// The gauge is the form's only item while the package is outstanding.
		Phone.await("the progress gauge", () -> Phone.current() instanceof Activation
				&& ((Activation) Phone.current()).size() == 1 && ((Activation) Phone.current()).get(0) instanceof Gauge);
		answer.countDown();

		// The shown-ads log grows by one entry per ad, st-1 and then mx-1, each a 150 by 80 image.
		for (String ad : new String[] { "s=st-1", "s=st-1 s=mx-1" }) {
			Phone.await(ad, () -> Phone.current() instanceof Activation && ad.equals(Phone.shownAds())
					&& ((Activation) Phone.current()).get(0) instanceof ImageItem);
			ImageItem image = (ImageItem) ((Activation) Phone.current()).get(0);
			assertEquals(150, image.getImage().getWidth());
			assertEquals(80, image.getImage().getHeight());
			Phone.command("Continue");
		}
		Phone.await("the wrapper's menu", () -> Phone.current() instanceof MenuCanvas);
		// Caching the package created the three ad record stores.
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("AdCache1", "AdCache2", "AdCache3")));
		MenuCommand[] items = (MenuCommand[]) Phone.field(Phone.current(), "items");
		String[] labels = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			labels[i] = items[i].getLabel();
		}
		assertArrayEquals(new String[] { "Start", "Login", "Help", "Community", "Exit" }, labels);
		assertNull("no one is logged in: Unregistered", AdCache.readLogin()[0]);

		// Key 5 on the menu picks Start; state 9 is the splash.
		Phone.key(Canvas.KEY_NUM5);
		Phone.await("the game's splash", () -> Phone.current() == midlet.gameView);
		assertEquals(9, GameScreen.state);
		server.stop(0);
	}
}
