// Stand-in for the device's tun interface (Robolectric shadow of VpnService.Builder, not a real one).
package vpnhost;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's tun interface (not a real one): Robolectric's VpnService.Builder cannot parse
 * numeric addresses, has no package manager for the per-app lists and establishes nothing. The String
 * overloads parse the numeric address and call the real InetAddress ones (so their checks stay), the per-app
 * calls check that the package is installed as a device does, and establish() hands out a descriptor of a
 * temporary file in place of the tun device. The packages handed over are kept in the two lists below,
 * as a device's VPN shows which apps it routes (a test clears them).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static final List<String> allowedApplications = new ArrayList<>();
    public static final List<String> disallowedApplications = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder.addDnsServer(numeric(address));
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        // The platform builder throws UnsupportedOperationException once addDisallowedApplication
        // has been used; this shadow allows both lists.
        allowedApplications.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        // Likewise no check here against earlier addAllowedApplication calls.
        disallowedApplications.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            File tun = File.createTempFile("tun", null, RuntimeEnvironment.getApplication().getCacheDir());
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            // Null only on a file error; the platform returns null when the app is unprepared or
            // revoked.
            return null;
        }
    }

    private static InetAddress numeric(String address) {
        if (!address.matches("[0-9a-fA-F.:]+")) {
            throw new IllegalArgumentException("Bad address");
        }
        try {
            return InetAddress.getByName(address);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad address", e);
        }
    }
}
