/*
 * Runs a Unix-domain socket server on its own thread, bound to a socket file in the app's files
 * directory, and hands each accepted connection to a ConnectionHandler on a four-thread pool. When
 * the accept loop ends, by interruption or an I/O error, it deletes and rebinds the socket and
 * starts again, for as long as the service reports the VPN as running.
 */
package app.support2;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;
import org.slf4j.Logger;
import app.handler.ConnectionHandler;
import org.brividex.android.MainApplication;
import org.brividex.android.services.MainService;

public final class ProtectorServer extends Thread {
    public LocalServerSocket socketServer;
    /**
     * Read after every pass of the outer loop, so it must be set before the thread starts.
     */
    public MainService service;
    public static final Logger LOG = LoggerFactory.getLogger("protector");
    public final ExecutorService workers = Executors.newFixedThreadPool(4);

    @Override
    public final void run() {
        super.run();
        do {
            final var pathToSocket = new File(MainApplication.appContext.getFilesDir(), "protect_path.socket");
            // Binding fails on a path that already exists, so a socket file left by an earlier run
            // is removed first.
            if (pathToSocket.exists()) {
                final boolean deleted = pathToSocket.delete();
                LOG.info("old socket removed? {}", deleted);
            }
            try {
                final var boundSocket = new LocalSocket();
                boundSocket.bind(new LocalSocketAddress(pathToSocket.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
                socketServer = new LocalServerSocket(boundSocket.getFileDescriptor());
                // Thread.interrupted clears the flag, so one interrupt ends only this accept loop,
                // not a later pass.
                while (!Thread.interrupted()) {
                    LOG.debug("wait for fd");
                    final var socket = socketServer.accept();
                    // Once the pool is shut down, accepted sockets are no longer handed to a
                    // handler.
                    if (!workers.isShutdown() && !workers.isTerminated())
                        workers.execute(new ConnectionHandler(this, socket, 1));
                }
                LOG.info("loop broke");
            } catch (IOException e) {
                e.printStackTrace();
            }
            LOG.info("protector exit");
        } while (service.isVpnRunning());
    }
}
