import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs WRAPPER on MicroEmulator's headless host and drives it as a player would.
final class Phone {

	static WRAPPER start(String serverUrl) throws Exception {
		File jad = File.createTempFile("pingpong", ".jad");
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-1: PingPong, , WRAPPER\nMIDlet-Name: PingPong\nMIDlet-Version: 1.0.0\n"
					+ "MIDlet-Vendor: Acme Studio\nHovr-Server-URL: " + serverUrl + "\n");
		}
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "WRAPPER" });
		return (WRAPPER) MIDletBridge.getCurrentMIDlet();
	}

	// A URL on this machine where nothing listens.
	static String closedUrl() throws IOException {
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

	static void await(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				Displayable shown = current();
				throw new AssertionError("timed out waiting for " + what + "; showing " + shown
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
			return shown instanceof Activation && ((Activation) shown).size() > 0
					&& ((Activation) shown).get(0) instanceof StringItem
					&& text.equals(((StringItem) ((Activation) shown).get(0)).getText());
		});
		return (Activation) current();
	}

	static void command(Command command) {
		access().commandAction(command, current());
	}

	static void choose(List list, String label) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(label)) {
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
