package webview.compat;

import org.chromium.support_lib_boundary.VisualStateCallbackBoundaryInterface;

import webviewapi.VisualStateCallbackCompat;

/**
 * Hands the WebView's visual state callback to the caller's Callback.
 */
public class VisualStateCallbackAdapter implements VisualStateCallbackBoundaryInterface {
    public VisualStateCallbackCompat.Callback callback;

    public VisualStateCallbackAdapter(VisualStateCallbackCompat.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(long requestId) {
        callback.onComplete(requestId);
    }
}
