/*
 * Turns sound off from the main menu, leaves through Exit Game answering No, and checks that the
 * Off choice is in record 1 of the PingPong store and comes back through loadSettings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundsTest {

	@Test
	public void theSoundsItemTogglesAndTheChoiceIsStored() throws Exception {
		WRAPPER midlet = Phone.startAtMainMenu("--resizableDevice", "128", "128");
		Phone.choose(midlet.menu, "Sounds: On");
		assertFalse(GameScreen.soundOn);
		assertEquals("Sounds: Off", Phone.items(midlet.menu)[2]);
		Phone.choose(midlet.menu, "Exit Game");
		Phone.await("the warning", () -> Phone.current() != midlet.menu);
		Phone.command("No");

		RecordStore settings = RecordStore.openRecordStore("PingPong", false);
		assertEquals(0, settings.getRecord(1)[0]);
		settings.closeRecordStore();
		// Setting soundOn to true first means the assertion below can only pass if loadSettings
		// reads the stored off value.
		GameScreen.soundOn = true;
		midlet.store.loadSettings();
		assertFalse("kept for the next start", GameScreen.soundOn);
	}
}
