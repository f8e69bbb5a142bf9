/*
 * Fixes the protocol to "http"; address, port and auth come from the ProxyInbound setters.
 */
package inbound;

public final class HttpInbound extends ProxyInbound {
    public HttpInbound() {
        super("http");
    }
}
