/*
 * Declares the static entry points into a native library: setup, encryption-method checks and
 * string decryption, MD5 file checks, session creation, starting and stopping a DNS-over-HTTPS
 * component and a config-file-driven engine, config writing, socket protection setup and outbound
 * testing. The class holds no Java logic of its own; every method is native, and callers such as
 * the push-message service call decrypt directly.
 */
package org.brividex.android.others;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainNative {

    public static final Logger logger = LoggerFactory.getLogger("native");
    /**
     * Marked volatile so a write on one thread is seen by reads on other threads; this class only
     * declares it.
     */
    public static volatile boolean loaded = false;

    public static native boolean initialize(Context context);

    public static native void checkEncryptionMethod(String encryptedMethod);

    public static native String getEncryptionMethods();

    public static native boolean checkMd5(String filePath, String md5);

    public static native String decrypt(String str, String key, String iv);

    public static native String createSession(String key);

    /**
     * The whole setup goes in as positional arguments, ports as ints and the log level as text, so
     * argument order and types must match the native side exactly.
     */
    public static native boolean startDoh(String dohServerName, int dohServerPort, String localServerName,
                                         int localServerPort, String remoteUDPServerName, String remoteTCPServerName,
                                         String securityHeader, String securityKey, String remoteDNSQuery,
                                         int remoteServerPort, String ipv4Service, String logLevel, boolean ipv6Support);

    public static native boolean stopDoh();

    public static native boolean startLeaf(String configPath);

    public static native boolean stopLeaf();

    public static native boolean writeConfigFile(String content, String filePath);

    public static native void setupProtector();

    public static native long testOutbound(String protocol, String data, boolean flag);

}
