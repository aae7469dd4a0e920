/*
 * Robolectric tests that run the compat layer's converter and adapters against the WebView glue,
 * where every object crosses the boundary as an invocation handler. The first round-trips four
 * framework objects through the converter, expecting the same instance back, and checks that
 * converted settings and requests keep their force-dark and redirect answers. The second reads an
 * error's code and description both from the framework object and from its boundary handler. The
 * last gets a provider for a WebView from the provider factory, drives a visual-state callback, a
 * message channel and a main-frame post through WebViewProviderAdapter, and checks the results in
 * Robolectric's shadow and the glue's Page.
 */
package webview.compat;

import android.net.Uri;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebMessagePortCompat;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebMessagePort;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewCompatTest {

  /**
   * WebResourceError is abstract, so an anonymous subclass fixes the code and description that it
   * reports.
   */
  private static WebResourceError error(int code, String description) {
    return new WebResourceError() {
      @Override public int getErrorCode() { return code; }
      @Override public CharSequence getDescription() { return description; }
    };
  }

  @Test
  public void converterTakesFrameworkObjectsToTheBoundaryAndBack() {
    ConverterAdapter converter = ConverterFactory.getConverter();
    WebResourceError error = error(-2, "net::ERR_NAME_NOT_RESOLVED");
    // Only the object's identity matters in the round trip below, so every setter drops its value
    // and every getter gives a fixed answer.
    ServiceWorkerWebSettings serviceWorkerSettings = new ServiceWorkerWebSettings() {
      @Override public void setCacheMode(int mode) {}
      @Override public int getCacheMode() { return 0; }
      @Override public void setAllowContentAccess(boolean allow) {}
      @Override public boolean getAllowContentAccess() { return false; }
      @Override public void setAllowFileAccess(boolean allow) {}
      @Override public boolean getAllowFileAccess() { return false; }
      @Override public void setBlockNetworkLoads(boolean flag) {}
      @Override public boolean getBlockNetworkLoads() { return false; }
    };
    SafeBrowsingResponse safeBrowsingResponse = new SafeBrowsingResponse() {
      @Override public void showInterstitial(boolean allowReporting) {}
      @Override public void proceed(boolean report) {}
      @Override public void backToSafety(boolean report) {}
    };
    RoboWebMessagePort port = new RoboWebMessagePort();

    // assertSame demands the very instance passed in, so a converter that wrapped or copied the
    // object on the way back would fail here.
    assertSame(error, converter.toWebResourceError(converter.fromWebResourceError(error)));
    assertSame(serviceWorkerSettings, converter.toServiceWorkerSettings(converter.fromServiceWorkerSettings(serviceWorkerSettings)));
    assertSame(safeBrowsingResponse, converter.toSafeBrowsingResponse(converter.fromSafeBrowsingResponse(safeBrowsingResponse)));
    assertSame(port, converter.toWebMessagePort(converter.fromWebMessagePort(port)));

    WebView webView = new WebView(RuntimeEnvironment.getApplication());
    webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
    // convertSettings must report the value that was set on the framework settings: FORCE_DARK_ON
    // in, FORCE_DARK_ON out.
    assertEquals(WebSettings.FORCE_DARK_ON, converter.convertSettings(webView.getSettings()).getForceDark());
    // A dynamic proxy implements the request: each call returns whether the method's name is
    // isRedirect, so isRedirect() answers true and the converted request must too.
    WebResourceRequest redirect = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isRedirect"));
    assertTrue(converter.convertRequest(redirect).isRedirect());
  }

  @Test
  public void errorAdapterAnswersFromEitherSide() {
    // Code -6 and its description go in, and the adapter must give them back unchanged whether it
    // holds the framework object or the boundary handler made from it.
    WebResourceError error = error(-6, "net::ERR_CONNECTION_REFUSED");
    WebResourceErrorAdapter fromFramework = new WebResourceErrorAdapter(error);
    assertEquals(-6, fromFramework.getErrorCode());
    assertEquals("net::ERR_CONNECTION_REFUSED", fromFramework.getDescription());

    WebResourceErrorAdapter fromWebView = new WebResourceErrorAdapter(ConverterFactory.getConverter().fromWebResourceError(error));
    assertEquals(-6, fromWebView.getErrorCode());
    assertEquals("net::ERR_CONNECTION_REFUSED", fromWebView.getDescription());
  }

  @Test
  public void providerAdapterReachesThePage() {
    WebView webView = new WebView(RuntimeEnvironment.getApplication());
    // createWebView returns a handler, and castToSuppLibClass turns it into a proxy that
    // implements the provider interface over that handler; the glue's Page for this WebView is
    // read back from it below.
    WebViewProviderBoundaryInterface provider = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
        WebViewProviderBoundaryInterface.class, ConverterFactory.getProviderFactory().createWebView(webView));
    WebViewProviderAdapter adapter = new WebViewProviderAdapter(provider);

    List<Long> completed = new ArrayList<>();
    // The Page completes the callback inside the call, so by the time insertVisualStateCallback
    // returns, the list already holds the id 42 as a Long.
    adapter.insertVisualStateCallback(42, completed::add);
    assertEquals(List.of(42L), completed);

    WebMessagePortCompat[] ports = adapter.createWebMessageChannels();
    // The first channel that Robolectric's shadow recorded for this WebView; the compat ports must
    // wrap these framework ports, in the same order.
    RoboWebMessagePort[] framework = shadowOf(webView).getCreatedPorts().get(0);
    assertEquals(framework.length, ports.length);
    for (int i = 0; i < ports.length; i++) {
      // Converting each compat port's handler back must give the framework port at the same index.
      assertSame(framework[i], ConverterFactory.getConverter().toWebMessagePort(ports[i].getInvocationHandler()));
    }

    Uri target = Uri.parse("https://example.com");
    // Only the second port travels with the message, so the Page should record exactly one port
    // handler, the one ports[1] carries.
    adapter.postMessageToMainFrame(new WebMessageCompat("hello", new WebMessagePortCompat[]{ports[1]}), target);
    // The provider is a proxy over the Page, so its handler holds the last message posted.
    SupportLibReflectionUtil.Page page = (SupportLibReflectionUtil.Page) Proxy.getInvocationHandler(provider);
    assertEquals("hello", page.messageData);
    assertSame(target, page.messageTarget);
    assertArrayEquals(new Object[]{ports[1].getInvocationHandler()}, page.messagePorts);
  }
}
