/*
 * An Outcome that adds its command to the screen when the operation succeeds and passes a failure
 * to screen.handleError. begin does nothing, so the command appears only after success.
 */
import javax.microedition.lcdui.Command;

final class CommandOutcome implements Outcome {

    private final Activation screen;
    private final Command command;

    public CommandOutcome(Activation pScreen, Command pCommand) {
        screen = pScreen;
        command = pCommand;
    }

    @Override
    public final void succeed() {
        screen.addCommand(command);
    }

    @Override
    public final void begin() {
        // no op
    }

    @Override
    public final void fail(Exception pException) {
        screen.handleError(pException);
    }
}
