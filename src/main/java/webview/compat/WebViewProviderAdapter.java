/*
 * Forwards WebViewCompat calls to a WebView provider across the support-library boundary. Compat
 * callbacks and messages are wrapped as InvocationHandlers on the way in, and returned handlers
 * become compat message ports on the way out. All calls go to the provider passed to the
 * constructor.
 */
package webview.compat;

import android.net.Uri;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebMessagePortCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.VisualStateCallbackAdapter;
import androidx.webkit.internal.WebMessageAdapter;
import androidx.webkit.internal.WebMessagePortImpl;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class WebViewProviderAdapter {

    /**
     * The callback is wrapped first in an adapter and then in an invocation handler; requestId
     * goes to the provider unchanged.
     */
    public void insertVisualStateCallback(long requestId,
                                          WebViewCompat.VisualStateCallback callback) {
        webViewProvider.insertVisualStateCallback(requestId,
                BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new VisualStateCallbackAdapter(callback)));
    }

    public void postMessageToMainFrame(WebMessageCompat message, Uri targetUri) {
        webViewProvider.postMessageToMainFrame(
                BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new WebMessageAdapter(message)), targetUri);
    }
    public WebMessagePortCompat[] createWebMessageChannels() {
        final InvocationHandler[] invocationHandlers =
                webViewProvider.createWebMessageChannel();
        // One compat port per returned handler, in the same order, so an empty array from the
        // provider gives an empty result.
        WebMessagePortCompat[] messagePorts = new WebMessagePortCompat[invocationHandlers.length];
        for (int i = 0; i < messagePorts.length; ++i) {
            messagePorts[i] = new WebMessagePortImpl(invocationHandlers[i]);
        }
        return messagePorts;
    }

    public WebViewProviderBoundaryInterface webViewProvider;

    public WebViewProviderAdapter(final WebViewProviderBoundaryInterface webViewProvider) {
        this.webViewProvider = webViewProvider;
    }
}
