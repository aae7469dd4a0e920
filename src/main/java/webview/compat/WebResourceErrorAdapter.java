/*
 * Wraps a web resource error that arrives either as a platform WebResourceError or as a
 * support-library InvocationHandler. Description and code are read from whichever side the feature
 * flags report as supported, with the framework tried first. Each constructor fills one form; the
 * other form is converted on first need through ConverterFactory's converter and then cached in
 * its field.
 */
package webview.compat;

import android.annotation.SuppressLint;
import android.webkit.WebResourceError;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.webkit.WebResourceErrorCompat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.WebResourceErrorBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class WebResourceErrorAdapter extends WebResourceErrorCompat {
    public WebResourceError frameworkError;

    public WebResourceErrorBoundaryInterface webViewError;
    /**
     * Converted from the framework error on first use and cached, so later calls reuse the same
     * proxy.
     */
    private WebResourceErrorBoundaryInterface getWebViewError() {
        if (webViewError == null) {
            webViewError = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                    WebResourceErrorBoundaryInterface.class, ConverterFactory.getConverter().fromWebResourceError(frameworkError));
        }
        return webViewError;
    }

    @RequiresApi(23)
    private WebResourceError getFrameworkError(){
        if (frameworkError == null) {
            frameworkError = ConverterFactory.getConverter().toWebResourceError(Proxy.getInvocationHandler(webViewError));
        }
        return frameworkError;
    }

    @SuppressLint("NewApi")
    @Override
    @NonNull
    public CharSequence getDescription() {
        final FeatureFlags featureData =
                FeatureFlags.getFeature("WEB_RESOURCE_ERROR_GET_DESCRIPTION");
        // The framework path is tried first, the WebView path only when the framework lacks the
        // feature, and an unsupported feature throws.
        if (featureData.isSupportedByFramework()) {
            return getFrameworkError().getDescription();
        } else if (featureData.isSupportedByWebView()) {
            return getWebViewError().getDescription();
        } else
            throw FeatureFlags.getUnsupportedOperationException();
    }

    @SuppressLint("NewApi")
    @Override
    public int getErrorCode() {
        final FeatureFlags featureData =
                FeatureFlags.getFeature("WEB_RESOURCE_ERROR_GET_CODE");
        // Uses the same order as getDescription: framework, then WebView, otherwise throw.
        if (featureData.isSupportedByFramework()) {
            return getFrameworkError().getErrorCode();
        } else if (featureData.isSupportedByWebView()) {
            return getWebViewError().getErrorCode();
        } else
            throw FeatureFlags.getUnsupportedOperationException();
    }

    /**
     * Wraps the handler in a boundary-interface proxy; frameworkError stays null until
     * getFrameworkError needs it.
     */
    public WebResourceErrorAdapter(@NonNull InvocationHandler invocationHandler) {
        webViewError = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebResourceErrorBoundaryInterface.class, invocationHandler);
    }

    /**
     * Keeps the platform error; the boundary form is made only if the WebView path is taken.
     */
    public WebResourceErrorAdapter(@NonNull WebResourceError frameworkError) {
        this.frameworkError = frameworkError;
    }
}
