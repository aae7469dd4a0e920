package webviewapi;

import java.lang.reflect.InvocationHandler;

/**
 * One end of a message channel. A port crosses the WebView boundary as its invocation handler.
 */
public abstract class WebMessagePortCompat {

    public abstract InvocationHandler getInvocationHandler();
}
