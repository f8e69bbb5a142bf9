package app.security;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

/**
 * Updates the security provider through Google Play services. Without Play services this throws,
 * and MainApplication goes on without it.
 */
public final class SecurityProviderUpdater {
    private SecurityProviderUpdater() {
    }

    public static void update(Context context) throws Exception {
        ProviderInstaller.installIfNeeded(context);
    }
}
