package org.chromium.support_lib_glue;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.VisualStateCallbackBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Stand-in for the WebView APK's support-library glue, which can't be had here. Its provider
 * factory answers the supported features, the converter and, for a WebView, a provider; every
 * object crosses the boundary as an invocation handler, as the real WebView's do.
 */
public class SupportLibReflectionUtil {
    /**
     * Only these five features are reported, where a WebView APK reports its whole list.
     */
    static final String[] SUPPORTED_FEATURES = {"VISUAL_STATE_CALLBACK", "CREATE_WEB_MESSAGE_CHANNEL",
            "POST_WEB_MESSAGE", "WEB_RESOURCE_ERROR_GET_DESCRIPTION", "WEB_RESOURCE_ERROR_GET_CODE"};

    public static InvocationHandler createWebViewProviderFactory() {
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures":
                    return SUPPORTED_FEATURES.clone();
                case "getWebkitToCompatConverter":
                    // This converter ignores the method called and goes by the argument alone,
                    // unlike WebView's, which has its own conversion for each kind of object.
                    return CONVERTER;
                case "createWebView":
                    return new Page((WebView) args[0]);
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        };
    }

    /**
     * The converter: a framework object becomes a boundary handler over it, and that handler
     * becomes the same framework object again.
     */
    static final InvocationHandler CONVERTER = (proxy, method, args) ->
            args[0] instanceof FrameworkObject ? ((FrameworkObject) args[0]).frameworkObject
                    : new FrameworkObject(args[0]);

    /** A framework object on the boundary: each call goes to its method of the same name. */
    static class FrameworkObject implements InvocationHandler {
        final Object frameworkObject;

        FrameworkObject(Object frameworkObject) {
            this.frameworkObject = frameworkObject;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Method target = frameworkObject.getClass().getMethod(method.getName(), method.getParameterTypes());
            target.setAccessible(true);
            try {
                return target.invoke(frameworkObject, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /** The provider of one WebView: the page it shows, which keeps the last message posted to it. */
    public static class Page implements InvocationHandler {
        public final WebView webView;
        public String messageData;
        public InvocationHandler[] messagePorts;
        public Uri messageTarget;

        Page(WebView webView) {
            this.webView = webView;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                // WebView calls back only once the next frame is drawn; here onComplete runs
                // before insertVisualStateCallback returns.
                case "insertVisualStateCallback":
                    // The page has nothing left to draw, so the state is ready at once.
                    BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                            VisualStateCallbackBoundaryInterface.class, (InvocationHandler) args[1])
                            .onComplete((Long) args[0]);
                    return null;
                case "createWebMessageChannel":
                    Object[] ports = webView.createWebMessageChannel();
                    return new InvocationHandler[] {new FrameworkObject(ports[0]), new FrameworkObject(ports[1])};
                // Nothing is delivered to a page here, unlike WebView: the message only overwrites
                // the three fields above.
                case "postMessageToMainFrame":
                    WebMessageBoundaryInterface message = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                            WebMessageBoundaryInterface.class, (InvocationHandler) args[0]);
                    messageData = message.getData();
                    messagePorts = message.getPorts();
                    messageTarget = (Uri) args[1];
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }
    }
}
