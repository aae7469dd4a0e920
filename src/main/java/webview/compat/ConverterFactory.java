/*
 * Creates the provider factory and the converter adapter on first request, then hands back the
 * same objects each time. Both getters are synchronized on the class, so concurrent first calls
 * build only one of each. getConverter goes through getProviderFactory, so the converter always
 * wraps the factory's own converter. When reflection fails, the field stays null and a
 * RuntimeException is thrown, so the next call tries again.
 */
package webview.compat;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Reaches the WebView provider through its support-library glue, loaded from the WebView's class
 * loader, or from this library's own when the framework gives none. Both objects are made on first
 * use and then shared.
 */
public class ConverterFactory {
    public static final String GLUE_CLASS = "org.chromium.support_lib_glue.SupportLibReflectionUtil";

    private static WebViewProviderFactoryBoundaryInterface providerFactory;
    private static ConverterAdapter converter;

    public static synchronized WebViewProviderFactoryBoundaryInterface getProviderFactory() {
        if (providerFactory == null) {
            ClassLoader loader = WebView.getWebViewClassLoader();
            if (loader == null) {
                loader = ConverterFactory.class.getClassLoader();
            }
            try {
                // With false as the initialize argument, the glue class is only loaded here; its
                // static initialization waits until the method call below.
                Class<?> glue = Class.forName(GLUE_CLASS, false, loader);
                InvocationHandler factory =
                        (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
                // Wraps the handler as an object of the boundary interface, so calls are made
                // through that interface's methods.
                providerFactory = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                        WebViewProviderFactoryBoundaryInterface.class, factory);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("WebView provider not found", e);
            }
        }
        return providerFactory;
    }

    public static synchronized ConverterAdapter getConverter() {
        if (converter == null) {
            converter = new ConverterAdapter(BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                    WebkitToCompatConverterBoundaryInterface.class,
                    getProviderFactory().getWebkitToCompatConverter()));
        }
        return converter;
    }
}
