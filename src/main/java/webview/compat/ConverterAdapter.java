/*
 * Converts WebView objects between the platform android.webkit types and the InvocationHandler
 * form used across the WebView support-library boundary. Every method delegates to the one
 * converter given to the constructor. The to-methods cast the returned object to the framework
 * type, and the from-methods return the handler as it is. The settings and request methods wrap
 * the result in a boundary-interface proxy inside an adapter.
 */
package webview.compat;

import android.webkit.SafeBrowsingResponse;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebMessagePort;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import androidx.annotation.RequiresApi;
import androidx.webkit.internal.WebResourceRequestAdapter;
import androidx.webkit.internal.WebSettingsAdapter;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebResourceRequestBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class ConverterAdapter {

    /**
     * API 24 and up; the Object the converter returns is cast to the framework class.
     */
    @RequiresApi(24)
    public ServiceWorkerWebSettings toServiceWorkerSettings(
                InvocationHandler invocationHandler) {
        return (ServiceWorkerWebSettings) mConverterBoundaryInterface
                .convertServiceWorkerSettings(invocationHandler);
    }

    /**
     * API 23 and up; the reverse of fromWebResourceError.
     */
    @RequiresApi(23)
    public WebResourceError toWebResourceError(InvocationHandler invocationHandler) {
        return (WebResourceError) mConverterBoundaryInterface
                .convertWebResourceError(invocationHandler);
    }

    public InvocationHandler fromServiceWorkerSettings(ServiceWorkerWebSettings settings) {
        return mConverterBoundaryInterface.convertServiceWorkerSettings(settings);
    }

    public InvocationHandler fromWebResourceError(WebResourceError error) {
        return mConverterBoundaryInterface.convertWebResourceError(error);
    }


    public InvocationHandler fromSafeBrowsingResponse(SafeBrowsingResponse safeBrowsingResponse) {
        return mConverterBoundaryInterface.convertSafeBrowsingResponse(safeBrowsingResponse);
    }

    /**
     * The converter returns an InvocationHandler, which castToSuppLibClass turns into a proxy
     * implementing WebSettingsBoundaryInterface for the adapter to call.
     */
    public WebSettingsAdapter convertSettings(WebSettings settings) {
        return new WebSettingsAdapter(
                BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                        WebSettingsBoundaryInterface.class,
                        mConverterBoundaryInterface.convertSettings(settings)));
    }

    /**
     * API 27 and up, the level at which the framework added SafeBrowsingResponse.
     */
    @RequiresApi(27)
    public SafeBrowsingResponse toSafeBrowsingResponse(InvocationHandler invocationHandler) {
        return (SafeBrowsingResponse)
                mConverterBoundaryInterface.convertSafeBrowsingResponse(invocationHandler);

    }

    /**
     * API 23 and up; fromWebMessagePort goes the other way.
     */
    @RequiresApi(23)
    public WebMessagePort toWebMessagePort(InvocationHandler invocationHandler) {
        return (WebMessagePort)
                mConverterBoundaryInterface.convertWebMessagePort(invocationHandler);

    }

    public InvocationHandler fromWebMessagePort(WebMessagePort webMessagePort) {
        return mConverterBoundaryInterface.convertWebMessagePort(webMessagePort);

    }

    /**
     * Wrapped in the same way as convertSettings, here as a request proxy.
     */
    public WebResourceRequestAdapter convertRequest(WebResourceRequest request) {
        return new WebResourceRequestAdapter(BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebResourceRequestBoundaryInterface.class,
                mConverterBoundaryInterface.convertWebResourceRequest(request)));
    }

    /**
     * Final, set once in the constructor, and used by every conversion.
     */
    public final WebkitToCompatConverterBoundaryInterface mConverterBoundaryInterface;

    public ConverterAdapter(WebkitToCompatConverterBoundaryInterface converterBoundaryInterface) {
        mConverterBoundaryInterface = converterBoundaryInterface;
    }
}
