/*
 * Keeps a fixed registry of features by name, filled once in the static initializer. Each feature
 * has the lowest API level at which the framework has it. Callers look a feature up by name, which
 * gives null for an unregistered name, and then ask the framework check, the WebView check, or
 * both. The WebView check goes through ConverterFactory, so it throws when no provider loads.
 */
package webview.compat;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * A feature that the framework has from some API level on, or that the WebView provider reports.
 */
public class FeatureFlags {
    private static final Map<String, FeatureFlags> FEATURES = new HashMap<>();

    static {
        // Both entries need API 23 (M) or later from the framework.
        add("WEB_RESOURCE_ERROR_GET_DESCRIPTION", Build.VERSION_CODES.M);
        add("WEB_RESOURCE_ERROR_GET_CODE", Build.VERSION_CODES.M);
    }

    private static void add(String name, int frameworkSdk) {
        FEATURES.put(name, new FeatureFlags(name, frameworkSdk));
    }

    public final String name;
    public final int frameworkSdk;

    private FeatureFlags(String name, int frameworkSdk) {
        this.name = name;
        this.frameworkSdk = frameworkSdk;
    }

    public static FeatureFlags getFeature(String name) {
        return FEATURES.get(name);
    }

    public boolean isSupportedByFramework() {
        // For example, on API 22 this compares 22 >= 23 and gives false. A caller then has only
        // the WebView check left.
        return Build.VERSION.SDK_INT >= frameworkSdk;
    }

    public boolean isSupportedByWebView() {
        // The provider factory is created on the first call, so this call can throw when no
        // WebView provider is available.
        return BoundaryInterfaceReflectionUtil.containsFeature(
                ConverterFactory.getProviderFactory().getSupportedFeatures(), name);
    }

    public static UnsupportedOperationException getUnsupportedOperationException() {
        return new UnsupportedOperationException(
                "This method is not supported by the current framework and WebView");
    }
}
