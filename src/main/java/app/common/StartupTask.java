/*
 * Refreshes the regular and then the VIP server lists from the main server URL, one after the
 * other on the calling thread, passing null as the second argument each time.
 */
package app.common;

import app.config.ConfigLoader;
import constants.IntentCodes;

/**
 * The rest of startup, run by MainApplication on its own thread (kind 0, the only one started):
 * refreshes the server lists from the backend. Results land in the loaded_servers*.txt files;
 * nothing waits on them.
 */
public final class StartupTask implements Runnable {
    public final int kind;

    public StartupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        ConfigLoader.updateServers(IntentCodes.getMainServerUrl(), null);
        ConfigLoader.updateVipServers(IntentCodes.getMainServerUrl(), null);
    }
}
