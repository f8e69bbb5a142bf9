package app.handler;

import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;
import java.io.IOException;

import app.support2.ProtectorServer;

/**
 * Serves one connection on the protect socket: the core sends a socket descriptor as ancillary
 * data, the VPN service protects it from the tunnel, and one byte goes back (0 = protected).
 */
public final class ConnectionHandler implements Runnable {
    public final ProtectorServer server;
    public final LocalSocket socket;

    public ConnectionHandler(ProtectorServer server, LocalSocket socket, int kind) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try (LocalSocket s = socket) {
            s.getInputStream().read();
            FileDescriptor[] fds = s.getAncillaryFileDescriptors();
            boolean protectedFd = false;
            if (fds != null && fds.length > 0) {
                try (ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fds[0])) {
                    protectedFd = server.service.protect(pfd.getFd());
                }
                for (FileDescriptor fd : fds) {
                    Os.close(fd);
                }
            }
            ProtectorServer.LOG.debug("fd protected? {}", protectedFd);
            s.getOutputStream().write(protectedFd ? 0 : 1);
        } catch (IOException | ErrnoException e) {
            ProtectorServer.LOG.error("protect failed", e);
        }
    }
}
