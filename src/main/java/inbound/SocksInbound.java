/*
 * Fixes the protocol to "socks"; address, port and auth come from the ProxyInbound setters.
 */
package inbound;

public final class SocksInbound extends ProxyInbound {
    public SocksInbound() {
        super("socks");
    }
}
