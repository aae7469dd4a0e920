package webview.compat;

import java.lang.reflect.InvocationHandler;

import webviewapi.WebMessagePortCompat;

/**
 * A port that the WebView provider created, held as its invocation handler.
 */
public class MessagePortAdapter extends WebMessagePortCompat {
    public InvocationHandler invocationHandler;

    public MessagePortAdapter(InvocationHandler invocationHandler) {
        this.invocationHandler = invocationHandler;
    }

    @Override
    public InvocationHandler getInvocationHandler() {
        return invocationHandler;
    }
}
