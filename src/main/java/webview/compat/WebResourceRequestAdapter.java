package webview.compat;

import org.chromium.support_lib_boundary.WebResourceRequestBoundaryInterface;

/**
 * A framework WebResourceRequest as the WebView provider's request object.
 */
public class WebResourceRequestAdapter {
    public WebResourceRequestBoundaryInterface webResourceRequest;

    public WebResourceRequestAdapter(WebResourceRequestBoundaryInterface webResourceRequest) {
        this.webResourceRequest = webResourceRequest;
    }
}
