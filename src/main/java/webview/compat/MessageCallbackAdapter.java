package webview.compat;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;

import webviewapi.WebMessageCallback;
import webviewapi.WebMessagePortCompat;

/**
 * A WebMessageCallback as the message that the WebView provider reads: its data and its ports'
 * invocation handlers.
 */
public class MessageCallbackAdapter implements WebMessageBoundaryInterface {
    public WebMessageCallback message;

    public MessageCallbackAdapter(WebMessageCallback message) {
        this.message = message;
    }

    @Override
    public String getData() {
        return message.getData();
    }

    @Override
    public InvocationHandler[] getPorts() {
        WebMessagePortCompat[] ports = message.getPorts();
        if (ports == null) {
            return null;
        }
        InvocationHandler[] handlers = new InvocationHandler[ports.length];
        for (int i = 0; i < ports.length; ++i) {
            handlers[i] = ports[i].getInvocationHandler();
        }
        return handlers;
    }

    /** The message uses no optional feature. */
    @Override
    public String[] getSupportedFeatures() {
        return new String[0];
    }
}
