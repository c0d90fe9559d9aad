import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs WRAPPER on MicroEmulator's headless host and drives it as a player would.
final class Phone {

	/**
	 * Writes a JAD with Hovr-Server-URL set to serverUrl and starts the emulator on it. The
	 * caller's options come first, and the MIDlet class goes last.
	 */
	static WRAPPER start(String serverUrl, String... options) throws Exception {
		File jad = File.createTempFile("pingpong", ".jad");
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-1: PingPong, , WRAPPER\nMIDlet-Name: PingPong\nMIDlet-Version: 1.0.0\n"
					+ "MIDlet-Vendor: Acme Studio\nHovr-Server-URL: " + serverUrl + "\n");
		}
		java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList(options));
		// With the system class loader the MIDlet runs on the test's own classes. Otherwise the
		// cast below and every read of GameScreen's static fields would hit another copy.
		args.addAll(java.util.Arrays.asList("--quiet", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "WRAPPER"));
		Headless.main(args.toArray(new String[0]));
		return (WRAPPER) MIDletBridge.getCurrentMIDlet();
	}

	// Starts the ad server stand-in and the MIDlet, and moves past the start ads to the wrapper's menu.
	static WRAPPER startAtWrapperMenu(String... options) throws Exception {
		// Port 0 lets the system choose a free port. Status 200 makes /start answer with a start
		// package.
		int port = AdServer.serve(0, 200, new File("stubs/ads")).getAddress().getPort();
		WRAPPER midlet = start("http://localhost:" + port + "/start", options);
		await("the wrapper's menu", () -> {
			// Activation can be shown before it has any items, so Continue is pressed only once it
			// is filled. The check repeats on every poll until the menu appears.
			if (current() instanceof Activation && ((Activation) current()).size() > 0) {
				command("Continue");
			}
			return current() instanceof MenuCanvas;
		});
		return midlet;
	}

	// Starts the MIDlet with no ad server, and goes through Goto Game and the splash to the game's main menu.
	static WRAPPER startAtMainMenu(String... options) throws Exception {
		WRAPPER midlet = start(closedUrl(), options);
		command(awaitActivation("Please press Goto Game to continue.").gotoGameCommand);
		// loadProgress reaches 20 only once the menu exists, so 5 is not pressed before then.
		await("the loading", () -> current() == midlet.gameView && midlet.gameView.loadProgress == 20);
		key(Canvas.KEY_NUM5);
		await("the main menu", () -> current() == midlet.menu);
		return midlet;
	}

	// A URL on this machine where nothing listens.
	static String closedUrl() throws IOException {
		// The port is free while bound and closed again on return, so a connection there is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://localhost:" + socket.getLocalPort() + "/start";
		}
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Any exception or AssertionError counts as "not yet". A condition may therefore read fields
	 * that are not set up yet, and a real failure shows only as a timeout.
	 */
	private static boolean holds(Condition condition) {
		try {
			return condition.holds();
		} catch (Exception | AssertionError notYet) {
			return false;
		}
	}

	static void await(String what, Condition condition) throws Exception {
		// Polls every 50 ms for up to 60 s. The message names the game state and the screen shown,
		// with a Form's title and item count.
		long end = System.currentTimeMillis() + 60000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				Displayable shown = current();
				throw new AssertionError("timed out waiting for " + what + " in game state " + GameScreen.state + "; showing " + shown
						+ (shown instanceof javax.microedition.lcdui.Form ? " " + ((javax.microedition.lcdui.Form) shown).getTitle() + ((javax.microedition.lcdui.Form) shown).size() : ""));
			}
			Thread.sleep(50);
		}
	}

	// Waits for the Activation screen that shows the text, dismissing the alerts before it.
	static Activation awaitActivation(String text) throws Exception {
		await(text, () -> {
			Displayable shown = current();
			if (shown instanceof Alert) {
				access().commandAction(Alert.DISMISS_COMMAND, shown);
			}
			// Matches only a first item that is a StringItem with exactly this text.
			return shown instanceof Activation && ((Activation) shown).size() > 0
					&& ((Activation) shown).get(0) instanceof StringItem
					&& text.equals(((StringItem) ((Activation) shown).get(0)).getText());
		});
		return (Activation) current();
	}

	static void dismissAlert() {
		access().commandAction(Alert.DISMISS_COMMAND, current());
	}

	static void command(Command command) {
		access().commandAction(command, current());
	}

	// Presses the soft key of the current screen's command with this label.
	static void command(String label) throws Exception {
		// getCommands is not public on Displayable, hence the reflection. The first command with
		// the label wins. The AssertionError lets await retry until the command appears.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(current())) {
			if (((Command) command).getLabel().equals(label)) {
				command((Command) command);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	static Object field(Object owner, String name) throws Exception {
		// A Class owner reads a static field. getDeclaredField looks only in that class, not in
		// its superclasses.
		Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// Holds a key down on the game until the game has seen it.
	static void hold(int keyCode, Condition seen) throws Exception {
		GameScreen game = ((WRAPPER) MIDletBridge.getCurrentMIDlet()).gameView;
		game.keyPressed(keyCode);
		await("the game to see key " + keyCode, seen);
		// If the wait times out, the key is never released.
		game.keyReleased(keyCode);
	}

	// Serves as the player: 5 starts the power meter, a second 5 serves.
	static void serve() throws Exception {
		GameScreen game = ((WRAPPER) MIDletBridge.getCurrentMIDlet()).gameView;
		// Waits for state 1, sideIndex below 2 and serveStage 0 before pressing anything.
		await("the player's serve", () -> GameScreen.state == 1 && GameScreen.sideIndex < 2 && game("serveStage") == 0);
		hold(Canvas.KEY_NUM5, () -> game("stepIndex") > 4);
		hold(Canvas.KEY_NUM5, () -> GameScreen.state == 3);
	}

	static void setGame(String name, int value) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		// Sets static int fields only, since the owner passed is null.
		field.set(null, value);
	}

	// Starts a training match against the first opponent.
	static void startTraining(WRAPPER midlet) throws Exception {
		GameScreen game = midlet.gameView;
		choose(midlet.menu, "Training mode");
		await("Select Your Country", () -> GameScreen.state == 13 && game("flagCount") > 0);
		// FIRE goes through getKeyCode because its key code depends on the device's mapping.
		key(game.getKeyCode(Canvas.FIRE));
		hold(Canvas.KEY_NUM5, () -> GameScreen.state == 11);
		hold(Canvas.KEY_NUM5, () -> GameScreen.state == 1);
	}

	// Ends the point shown with the rule of this phase of the point, as the game's frames do.
	static void endPoint(int pointPhase) throws Exception {
		// Message frame 10 skips the phase's message so the point ends at once.
		enterPhase(pointPhase, 10);
		await("the point to end", () -> game("pointPhase") != pointPhase);
	}

	// Puts the point in play in this phase; message frame 0 shows the phase's message first, 10 skips it.
	static void enterPhase(int pointPhase, int messageFrame) throws Exception {
		GameScreen game = ((WRAPPER) MIDletBridge.getCurrentMIDlet()).gameView;
		await("a point in play", () -> game("pointPhase") == 0 && GameScreen.state == 1);
		Field tick = GameScreen.class.getDeclaredField("messageTick");
		tick.setAccessible(true);
		tick.set(game, 10);
		setGame("messageFrame", messageFrame);
		GameScreen.state = 3;
		setGame("pointPhase", pointPhase);
	}

	static int game(String name) throws Exception {
		// Static int fields only; a field of another type fails the Integer cast.
		return (Integer) field(GameScreen.class, name);
	}

	// Presses and releases a key on the canvas shown.
	static void key(int keyCode) throws Exception {
		Displayable canvas = current();
		for (String event : new String[] { "keyPressed", "keyReleased" }) {
			// The method is looked up on the class and then its superclasses. It is found by
			// matching the Method's text, which covers inherited and non-public handlers. If no
			// class declares it, the search ends in a NullPointerException.
			Class<?> type = canvas.getClass();
			while (!Arrays.asList(type.getDeclaredMethods()).toString().contains("." + event + "(int)")) {
				type = type.getSuperclass();
			}
			Method method = type.getDeclaredMethod(event, int.class);
			method.setAccessible(true);
			method.invoke(canvas, keyCode);
		}
	}

	// The transaction ids of the ads shown since the last start package was stored.
	static String shownAds() throws Exception {
		// Opening with false throws if the ad cache was never stored. Record 5 defaults to an
		// empty string, and the "@digits" suffixes are stripped.
		RecordStore toc = RecordStore.openRecordStore("AdCacheTOC", false);
		try {
			return AdCache.readRecordString(toc, 5, "").replaceAll("@[0-9]+", "");
		} finally {
			toc.closeRecordStore();
		}
	}

	static void choose(List list, String label) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(label)) {
				// Only an exact label matches, and the first match is selected before
				// SELECT_COMMAND fires.
				list.setSelectedIndex(i, true);
				access().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError(label + " is not in the list");
	}

	static String[] items(List list) {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getString(i);
		}
		return items;
	}
}
