/*
 * Restarts a running service with a new server off the main thread. For either service it stops
 * leaf, waits for its thread and clears the field, then does the same for DoH, and only then calls
 * the start method. This gives the old threads up to 1 s each to end before the restart.
 */
package jobs;

import app.model.ServerModel;

import org.brividex.android.others.MainNative;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;

/**
 * Runs on its own thread when a running service is started again: stops leaf and DoH, waits for
 * their threads (at most 1 s each), then starts again with the given server. Kind 1 is
 * MainService, any other kind ProxyService.
 */
public final class ReconnectRunnable implements Runnable {
    public final Object service;
    public final int kind;
    public final ServerModel server;

    public ReconnectRunnable(Object service, int kind, ServerModel server) {
        this.service = service;
        this.kind = kind;
        this.server = server;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // A service object that does not match the kind fails here with
                // ClassCastException.
                MainService mainService = (MainService) service;
                // stopLeaf is only sent while the running flag is set. The join below runs either
                // way and returns at once for a null thread.
                if (mainService.leafRunning) {
                    MainNative.stopLeaf();
                }
                join(mainService.leafThread);
                // Cleared even when the thread is still alive after the 1 s wait; the restart then
                // goes ahead regardless.
                mainService.leafThread = null;
                if (mainService.dnsRunning) {
                    MainNative.stopDoh();
                }
                join(mainService.dnsThread);
                mainService.dnsThread = null;
                MainService.LOG.info("reconnecting vpn to {}", server.getName());
                // Runs on this thread. In the worst case it starts about 2 s after run began (two
                // full 1 s waits).
                mainService.startVpn(server);
                break;
            }
            default: {
                ProxyService proxyService = (ProxyService) service;
                if (proxyService.leafRunning) {
                    MainNative.stopLeaf();
                }
                join(proxyService.leafThread);
                proxyService.leafThread = null;
                if (proxyService.dnsRunning) {
                    MainNative.stopDoh();
                }
                join(proxyService.dnsThread);
                proxyService.dnsThread = null;
                ProxyService.LOGGER.info("reconnecting proxy to {}", server.getName());
                proxyService.startProxy(server);
                break;
            }
        }
    }

    /**
     * Waits at most 1000 ms. An interrupt is printed and swallowed, which leaves this thread's
     * interrupt flag cleared, and the caller continues as if the join had finished.
     */
    private static void join(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
