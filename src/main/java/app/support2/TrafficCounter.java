/*
 * Reports total received and transmitted byte counts. On Android 10 and later it uses
 * TrafficStats; otherwise it parses the first tun line of /proc/net/dev. A true skip argument
 * returns 0 at once.
 */
package app.support2;

import android.net.TrafficStats;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class TrafficCounter {
    // Reads the received (index 0) or transmitted (index 8) byte count of the first tun interface.
    public static long readTunBytes(boolean tx) {
        File file = new File("/proc/net/dev");
        try {
            findTunLine: {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String trimmed;
                    do {
                        String line = reader.readLine();
                        if (line == null) {
                            break findTunLine;
                        }
                        // Collapsing runs of spaces lets the counters be split on a single space
                        // after the interface name.
                        trimmed = line.trim().replaceAll(" +", " ");
                    } while (!trimmed.startsWith("tun"));
                    // After the colon, the receive bytes come first and the transmit bytes are the
                    // ninth field, hence index 8. A malformed number throws NumberFormatException,
                    // which the IOException handler does not catch.
                    return Long.parseLong(trimmed.split(":")[1].trim().split(" ")[tx ? 8 : 0]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned when no tun line exists or the file cannot be read.
        return 0L;
    }

    public static long getRxBytes(boolean skip) {
        if (skip) {
            return 0L;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The device-wide total is halved, so 10,000 received bytes are reported as 5,000.
            return TrafficStats.getTotalRxBytes() / 2L;
        }
        return readTunBytes(false);
    }

    public static long getTxBytes(boolean skip) {
        if (skip) {
            return 0L;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return TrafficStats.getTotalTxBytes() / 2L;
        }
        return readTunBytes(true);
    }
}
