/*
 * PingPong subclass that routes start and exit through an Activation object. The first startApp
 * remembers the current screen, sets the static exiting flag and starts an Activation instead of
 * the game. Later startApp calls, once quit or restart has cleared exiting, restore that screen
 * and run the game's startApp. checkAndQuit, called from destroyApp, runs an Activation verify for
 * WRAPPER instances and otherwise just calls notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends PingPong {
    /**
     * Static, so it is shared by every instance and by the static checkAndQuit.
     */
    private static  boolean exiting = false;
    private           boolean started;
    private Displayable     savedScreen;
    
    public final void quit() {
        exiting = false;
        notifyDestroyed();
    }
    public final void restart() {
        exiting = false;
        try {
           startApp();
        } catch (Exception ex){

               // Any exception from startApp is rethrown as an Error that carries only its
               // message.
               throw new Error (ex.getMessage());
        }        
    }

    public static void checkAndQuit(MIDlet midlet) {
        if(midlet instanceof WRAPPER) {
            exiting = true; 
            Activation activation = new Activation(midlet);
            activation.setKey("YOUR_ACTIVATION_KEY");
            activation.attach((WRAPPER)midlet);
            activation.verify();
        } else {
            midlet.notifyDestroyed();
        }
    }
    
    public void startApp() {
        if (this.started) {
            // While exiting is set, repeated startApp calls do nothing.
            if (!exiting) {
                if (this.savedScreen != null) {
                    Display.getDisplay(this).setCurrent(this.savedScreen);
                }
                try {
                    // Exceptions from the game's startApp are ignored.
                    super.startApp();
                } catch(Exception ex) { }
            }
        } else {
            this.started = true;
            exiting = true;
            Display display = Display.getDisplay(this);
            this.savedScreen = display.getCurrent();
            Activation activation =
                new Activation(this);
            activation.setKey("YOUR_ACTIVATION_KEY");
            activation.attach(this);
            activation.start();
        }
    }    
}
