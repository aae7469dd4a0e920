package webview.compat;

import android.net.Uri;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import webviewapi.VisualStateCallbackCompat;
import webviewapi.WebMessageCallback;
import webviewapi.WebMessagePortCompat;

/**
 * Forwards calls to the provider boundary interface. Callbacks are wrapped as invocation handlers
 * so they can cross the boundary.
 */
public class WebViewProviderAdapter {

    public void insertVisualStateCallback(long requestId,
                                          VisualStateCallbackCompat.Callback callback) {
        // requestId is passed through unchanged to identify the callback on the provider side.
        webViewProvider.insertVisualStateCallback(requestId,
                BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new VisualStateCallbackAdapter(callback)));
    }

    public void postMessageToMainFrame(WebMessageCallback callback, Uri targetUri) {
        webViewProvider.postMessageToMainFrame(
                BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new MessageCallbackAdapter(callback)), targetUri);
    }
    /**
     * Returns one port per handler, in the provider's order. An empty handler array gives an empty
     * port array.
     */
    public WebMessagePortCompat[] createWebMessageChannels() {
        final InvocationHandler[] invocationHandlers =
                webViewProvider.createWebMessageChannel();
        WebMessagePortCompat[] messagePorts = new WebMessagePortCompat[invocationHandlers.length];
        for (int i = 0; i < messagePorts.length; ++i) {
            messagePorts[i] = new MessagePortAdapter(invocationHandlers[i]);
        }
        return messagePorts;
    }

    public WebViewProviderBoundaryInterface webViewProvider;

    public WebViewProviderAdapter(final WebViewProviderBoundaryInterface webViewProvider) {
        this.webViewProvider = webViewProvider;
    }
}
