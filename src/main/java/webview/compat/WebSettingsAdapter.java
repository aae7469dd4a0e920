package webview.compat;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;

/**
 * Framework WebSettings as the WebView provider's settings object.
 */
public class WebSettingsAdapter {
    public WebSettingsBoundaryInterface webSettings;

    public WebSettingsAdapter(WebSettingsBoundaryInterface webSettings) {
        this.webSettings = webSettings;
    }
}
