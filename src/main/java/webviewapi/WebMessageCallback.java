package webviewapi;

/**
 * A message for the page: its data and the ports that it hands over, or null for none.
 */
public class WebMessageCallback {
    private final String data;
    private final WebMessagePortCompat[] ports;

    public WebMessageCallback(String data, WebMessagePortCompat[] ports) {
        this.data = data;
        this.ports = ports;
    }

    public String getData() {
        return data;
    }

    public WebMessagePortCompat[] getPorts() {
        return ports;
    }
}
