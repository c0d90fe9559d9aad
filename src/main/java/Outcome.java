/**
 * Callbacks for an operation's start (begin) and its end, either success or failure with the
 * exception.
 */
interface Outcome {

  void succeed();

  void fail(Exception pException);

  void begin();
}
