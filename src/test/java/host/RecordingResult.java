/*
 * Records one method call's reply. The fields are volatile because a reply can be set on another
 * thread while await polls them.
 */
package host;

import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

/** The Dart side's end of one method call: keeps the reply that the plug-in sends. */
public class RecordingResult implements MethodChannel.Result {
  public volatile boolean answered;
  public volatile boolean notImplemented;
  public volatile Object value;

  @Override
  public void success(Object result) {
    value = result;
    answered = true;
  }

  @Override
  public void notImplemented() {
    notImplemented = true;
    answered = true;
  }

  /** Runs the main looper until the reply arrives, as replies from worker threads go through it. */
  public Object await() throws InterruptedException {
    // Each round runs pending main-looper work, then sleeps 10 ms, for up to 500 rounds, about
    // five seconds.
    for (int i = 0; i < 500 && !answered; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Still unanswered after the last round means no reply ever came, and the test fails.
    if (!answered) {
      throw new AssertionError("no reply");
    }
    return value;
  }
}
