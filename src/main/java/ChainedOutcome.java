/**
 * Wraps an optional next Outcome. It shows the screen's progress indicator on begin and hides it
 * on success or failure before forwarding the call; when there is no next Outcome, a failure goes
 * to screen.reportError instead.
 */
final class ChainedOutcome implements Outcome {

    private final Activation screen;
    private final Outcome next;

    public ChainedOutcome(Activation pScreen, Outcome pOutcome) {
        screen = pScreen;
        next = pOutcome;
    }

    @Override
    public final void succeed() {
        screen.hideProgress();
        if (next != null) {
            next.succeed();
        }
    }

    @Override
    public final void fail(Exception pException) {
        screen.hideProgress();
        if (next != null) {
            next.fail(pException);
        } else {
            screen.reportError(pException);
        }
    }

    @Override
    public final void begin() {
        screen.showProgress();
        if (next != null) {
            next.begin();
        }
    }
}
