/*
 * Checks the ad cache's selection rules by feeding start packages straight into an AdCache and
 * restoring them into one Activation. The phone is started against a closed URL so the real
 * start-up stops at its info screen, and that wrapper is attached to a fresh Activation shared by
 * all tests. Each test caches ads with a placement, a view count, comma-separated transaction ids
 * and an expiry, then restores at start or at exit and reads the log of shown ids.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdCacheRulesTest {

	/**
	 * One day ahead in epoch milliseconds, as text for the ExpiryDate header.
	 */
	private static final String FUTURE = Long.toString(System.currentTimeMillis() + 86400000L);
	private static Activation screen;

	@BeforeClass
	public static void startThePhone() throws Exception {
		// A closed URL makes the network fail, so start-up ends on the Goto Game info text before
		// any ad is cached.
		WRAPPER midlet = Phone.start(Phone.closedUrl());
		Phone.awaitActivation("Please press Goto Game to continue.");
		screen = new Activation(midlet);
		screen.attach(midlet);
	}

	/**
	 * Takes alternating names and values; an odd count throws on the missing value.
	 */
	private static Hashtable<String, String> headers(String... pairs) {
		Hashtable<String, String> headers = new Hashtable<>();
		for (int i = 0; i < pairs.length; i += 2) {
			headers.put(pairs[i], pairs[i + 1]);
		}
		return headers;
	}

	// Caches a start package as Activation hands it over: the menu options, then each ad
	// given as {placement, count, transaction ids, expiry}.
	private static void cache(int concurrentAds, String[]... ads) throws Exception {
		AdCache cache = new AdCache(screen);
		// beginPending comes before receive, as in Activation.start.
		cache.beginPending();
		ByteArrayOutputStream menu = new ByteArrayOutputStream();
		DataOutputStream items = new DataOutputStream(menu);
		// One menu item in the layout proceed reads: count 1, then a UTF, two ints and three UTFs,
		// here with alt cmd:start and label Start.
		items.writeInt(1);
		items.writeUTF("item0");
		items.writeInt(1);
		items.writeInt(1);
		items.writeUTF("cmd:start");
		items.writeUTF("");
		items.writeUTF("Start");
		cache.receive(headers("Interval", "60", "ConcurrentAds", Integer.toString(concurrentAds), "MaxReports", "10",
				"ShowAdsImmediately", "true"), "application/vnd.hovr.menu+options", menu.size(),
				new ByteArrayInputStream(menu.toByteArray()));
		// Every ad uses the same image bytes; only the headers differ.
		byte[] image = Files.readAllBytes(Paths.get("stubs/ads/st.png"));
		for (String[] ad : ads) {
			cache.receive(headers("GamePlacement", ad[0], "Count", ad[1], "TransactionIDs", ad[2], "ExpiryDate", ad[3]),
					"image/png", image.length, new ByteArrayInputStream(image));
		}
		// Storing and then running the cached ads mirrors handleResponse followed by proceed.
		cache.storeAds();
		cache.runCachedAds();
	}

	private static boolean restore(boolean atStart) {
		// A new AdCache for each restore, so nothing carries over in memory from caching.
		return new AdCache(screen).restoreAds(screen, atStart);
	}

	private static void next() throws Exception {
		// Waits until an ad is on screen, then presses Continue.
		Phone.await("an ad", () -> Phone.current() == screen);
		Phone.command("Continue");
	}

	private static void awaitTheMenu() throws Exception {
		Phone.await("the wrapper's menu", () -> Phone.current() instanceof MenuCanvas);
	}

	@Test
	public void placementDecidesStartOrExit() throws Exception {
		// st ads appear only at start, en only at exit and mx at both; with ConcurrentAds 3 the
		// start run logs a-1 and c-1, and the exit run logs b-1 and c-2, the mx ad's next
		// transaction id.
		cache(3, new String[] { "st", "2", "a-1,a-2", FUTURE }, new String[] { "en", "2", "b-1,b-2", FUTURE },
				new String[] { "mx", "2", "c-1,c-2", FUTURE });
		assertTrue(restore(true));
		next();
		assertEquals("s=a-1 s=c-1", Phone.shownAds());
		next();
		awaitTheMenu();

		assertTrue(restore(false));
		next();
		assertEquals("s=a-1 s=c-1 e=b-1 e=c-2", Phone.shownAds());
	}

	@Test
	public void countIsCountedDownAViewAndTheTransactionIdMovesOn() throws Exception {
		cache(1, new String[] { "st", "2", "t-1,t-2", FUTURE });
		assertTrue(restore(true));
		RecordStore ad = RecordStore.openRecordStore("AdCache1", false);
		// After one start view, the count in record 4 of AdCache1 has gone from 2 to 1.
		assertEquals("1", AdCache.readRecordString(ad, 4, null));
		ad.closeRecordStore();
		next();
		awaitTheMenu();
		assertTrue(restore(true));
		// The second view uses the next id, t-2.
		assertEquals("s=t-1 s=t-2", Phone.shownAds());
		next();
		awaitTheMenu();
		assertFalse("an ad at 0 is no longer shown", restore(true));
	}

	@Test
	public void anExpiredAdIsNotShown() throws Exception {
		// An expiry one second in the past leaves nothing to show.
		cache(1, new String[] { "mx", "2", "x-1,x-2", Long.toString(System.currentTimeMillis() - 1000) });
		assertFalse(restore(true));
	}

	@Test
	public void concurrentAdsPicksThatManyDistinctAds() throws Exception {
		// Four ads of count 1 with ConcurrentAds 2: exactly two ads are shown, and they differ.
		cache(2, new String[] { "mx", "1", "m-1", FUTURE }, new String[] { "mx", "1", "m-2", FUTURE },
				new String[] { "mx", "1", "m-3", FUTURE }, new String[] { "mx", "1", "m-4", FUTURE });
		assertTrue(restore(true));
		next();
		String[] shown = Phone.shownAds().split(" ");
		assertEquals(2, shown.length);
		assertNotEquals(shown[0], shown[1]);
		next();
		awaitTheMenu();
	}
}
