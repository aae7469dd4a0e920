package webviewapi;

/**
 * Visual state callbacks: the WebView calls one back with its request id once the page's visual
 * state from that moment on is ready to draw.
 */
public final class VisualStateCallbackCompat {

    public interface Callback {
        void onComplete(long requestId);
    }

    private VisualStateCallbackCompat() {}
}
