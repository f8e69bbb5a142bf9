// Stand-in for the device's socket protection (Robolectric shadow of VpnService.protect, not a real one).
package vpnhost;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Stand-in for the device's socket protection (not a real one): there is no tun routing under Robolectric,
 * so every socket counts as protected. prepare()/setPrepareResult() stay Robolectric's.
 */
@Implements(VpnService.class)
public class ShadowTunVpnService extends ShadowVpnService {
    @Implementation
    protected boolean protect(int socket) {
        // The platform returns false when protection fails; here never.
        return true;
    }
}
