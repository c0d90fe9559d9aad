// Stand-in for the Nokia UI API's FullCanvas, which no registry serves:
// a MIDP Canvas that puts itself in full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}

	// A full canvas has no commands: removing one, even null, has no effect as on the phone
	// (MicroEmulator's Displayable fails on null).
	public void removeCommand(Command command) {
		if (command != null) {
			super.removeCommand(command);
		}
	}
}
