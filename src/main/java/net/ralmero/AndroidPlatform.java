/*
 * Adapts the h_2 hooks to Android. The constructor keeps, from a fixed array of socket adapters,
 * those whose c() returns true; d and f then hand each socket to the first kept adapter whose a()
 * accepts it. b wraps a trust manager in kc.b_2 when X509TrustManagerExtensions accepts it, and
 * otherwise in mc.a_2, while h defers to the system cleartext policy.
 */
package net.ralmero;

import ac.b0_2;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import androidx.fragment.app.v_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import net.ralmero.h_2;

import kc.j_2;
import kc.k_2;

import ob.i_2;

public final class AndroidPlatform extends h_2 {
    public static final boolean isSupported;
    public final ArrayList trustManagers;

    static {
        // True only when h_2.a_2.c() holds and the device runs API level 29 or higher; the
        // constructor repeats the same test.
        isSupported = h_2.a_2.c() && Build.VERSION.SDK_INT >= 29;
    }

    public AndroidPlatform() {
        boolean android10;
        k_2[] socketAdapters = new k_2[4];
        if (h_2.a_2.c() && Build.VERSION.SDK_INT >= 29) {
            android10 = true;
        } else {
            android10 = false;
        }
        // Slot 0 gets a kc.a_2 only under that condition and is otherwise null; the array then
        // passes through db.f_2.n before filtering.
        socketAdapters[0] = android10 ? new kc.a_2() : null;
        socketAdapters[1] = new j_2(kc.f_2.f);
        socketAdapters[2] = new j_2(kc.i_2.a);
        socketAdapters[3] = new j_2(kc.g_2.a);
        ArrayList adapters = db.f_2.n(socketAdapters);
        // Keep only the adapters that work on this device
        ArrayList supported = new ArrayList();
        for (Object next : adapters) {
            if (((k_2) next).c()) {
                supported.add(next);
            }
        }
        // Despite its name, this field holds the filtered adapters in array order, and that order
        // decides which adapter wins in d and f.
        this.trustManagers = supported;
    }

    @Override
    public final v_2 b(X509TrustManager trustManager) {
        X509TrustManagerExtensions extensions;
        // The constructor throws IllegalArgumentException for a trust manager it cannot wrap, and
        // that case falls through to mc.a_2.
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
            extensions = null;
        }
        if (extensions != null) {
            return new kc.b_2(trustManager, extensions);
        }
        return new mc.a_2(c(trustManager));
    }

    @Override
    public final void d(SSLSocket sslSocket, String hostname, List<? extends b0_2> protocols) {
        i_2.f(protocols, "protocols");
        // Takes the first adapter whose a() accepts the socket; if none does, the socket is left
        // unconfigured and no error is raised.
        Iterator it = this.trustManagers.iterator();
        Object obj;
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((k_2) obj).a(sslSocket)) {
                break;
            }
        }
        k_2 socketAdapter = (k_2) obj;
        if (socketAdapter != null) {
            socketAdapter.d(sslSocket, hostname, protocols);
        }
    }

    @Override
    public final String f(SSLSocket sslSocket) {
        Object obj;
        Iterator it = this.trustManagers.iterator();
        while (true) {
            obj = null;
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((k_2) next).a(sslSocket)) {
                obj = next;
                break;
            }
        }
        k_2 socketAdapter = (k_2) obj;
        if (socketAdapter != null) {
            return socketAdapter.b(sslSocket);
        }
        return null;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final boolean h(String hostname) {
        i_2.f(hostname, "hostname");
        // isCleartextTrafficPermitted(String) requires API 24, so the NewApi lint check is
        // suppressed on this method.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
