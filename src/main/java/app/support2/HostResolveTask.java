/*
 * Resolves one host on its own thread and stores the text form of its usable addresses through
 * DnsResolver.cacheAddresses. It asks the system resolver first and falls back to the MiniDNS
 * queries only when the system returns an empty result. Each address is then screened: reserved
 * ranges are reported as fake DNS and skipped, IPv4 answers in two more ranges are reported as
 * blocked and skipped, and the address family is checked against the IPv6 flags. Every run
 * decrements the shared pending counter exactly once, and the thread that brings it to zero posts
 * the callback task to the UI thread.
 */
package app.support2;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.AppUtils;
import app.tasks.ServiceTask;

import org.brividex.android.MainApplication;
import org.slf4j.Logger;

public final class HostResolveTask implements Runnable {
    public final String hostname;
    public final boolean ipv6Enabled;
    public final boolean preferIpv6;
    /**
     * Shared among all tasks started by one resolveAll call.
     */
    public final AtomicInteger pendingCount;
    public final DnsResolver.DnsCallback callback;

    public HostResolveTask(String hostname, boolean ipv6Enabled, boolean preferIpv6, AtomicInteger pendingCount,
                           DnsResolver.DnsCallback callback) {
        this.hostname = hostname;
        this.ipv6Enabled = ipv6Enabled;
        this.preferIpv6 = preferIpv6;
        this.pendingCount = pendingCount;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The labelled blocks act as jumps: breaking out of resolve goes to the failure log and
        // counter decrement at the end, while the success path returns from inside the loop.
        Logger log = DnsResolver.LOG;
        UnknownHostException error;
        resolve: {
            ArrayList resolved;
            ArrayList addresses;
            boolean empty;
            try {
                resolved = new ArrayList();
                // If getAllByName throws, the fallback is skipped and control goes straight to the
                // failure path.
                addresses = new ArrayList(Arrays.asList(InetAddress.getAllByName(hostname)));
                if (!addresses.isEmpty()) {
                    log.info("get addresses from system");
                }
                empty = addresses.isEmpty();
            } catch (UnknownHostException e) {
                error = e;
                break resolve;
            }
            Iterator iterator;
            try {
                if (empty) {
                    log.info("try custom minidns client");
                    // ipv6Enabled is passed as includeIpv6, so AAAA records are queried only when
                    // IPv6 is enabled.
                    addresses.addAll(DnsResolver.resolveWithMiniDns(hostname, ipv6Enabled));
                }
                iterator = addresses.iterator();
            } catch (UnknownHostException e) {
                error = e;
                break resolve;
            }
            while (true) {
                InetAddress address;
                boolean isV6;
                preferIpv6Check: {
                    findAddress: {
                        try {
                            // These if (false) throws never execute; they only give each try a
                            // checked exception to catch.
                            if (false) {
                                throw (UnknownHostException) null;
                            }
                            while (iterator.hasNext()) {
                                address = (InetAddress) iterator.next();
                                // Checked before the family tests, so a reserved address is
                                // dropped even when its family would be accepted.
                                if (DnsResolver.isPrivateAddress(address)) {
                                    log.info("maybe there is a fake dns?");
                                    MainApplication.logFirebaseEvent("fake_dns",
                                            Collections.singletonMap("ip", address.getHostAddress()));
                                    continue;
                                }
                                boolean isV4 = address instanceof Inet4Address;
                                isV6 = address instanceof Inet6Address;
                                // An IPv4 address with IPv6 enabled goes to the preferIpv6 check;
                                // every other address goes straight to the family and blocked
                                // checks.
                                if (isV4 && ipv6Enabled) {
                                    break findAddress;
                                }
                                break preferIpv6Check;
                            }
                            // Reached once the iterator is exhausted. Only a non-empty result is
                            // cached, so a host with no usable address stays uncached and is
                            // resolved again next time.
                            if (hostname != null && !resolved.isEmpty()) {
                                DnsResolver.cacheAddresses(hostname, resolved);
                            }
                            if (resolved.isEmpty()) {
                                log.warn("can't resolved any address for {}", hostname);
                            }
                            if (pendingCount.decrementAndGet() == 0 && callback != null) {
                                AppUtils.runOnUiThread(new ServiceTask(3, callback));
                            }
                            return;
                        } catch (UnknownHostException e) {
                            error = e;
                            break;
                        }
                    }
                    try {
                        if (false) {
                            throw (UnknownHostException) null;
                        }
                        // With IPv6 both enabled and preferred, IPv4 answers are discarded, so a
                        // host that has only IPv4 addresses ends with an empty result.
                        if (preferIpv6) {
                            continue;
                        }
                    } catch (UnknownHostException e) {
                        error = e;
                        break;
                    }
                }
                try {
                    if (false) {
                        throw (UnknownHostException) null;
                    }
                    // With IPv6 disabled, IPv6 answers are skipped here.
                    if (isV6 && !ipv6Enabled) {
                        continue;
                    }
                    String hostAddress = address.getHostAddress();
                    boolean blocked = false;
                    try {
                        byte[] bytes = InetAddress.getByName(hostAddress).getAddress();
                        int high = (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8;
                        int ipValue = bytes[3] & 0xff | high;
                        // An answer inside 10.0.0.0/8 or 240.0.0.0/4 is treated as a blocked host.
                        if ((~0xffffff & ipValue) == 167772160 || (ipValue & 0xf0000000) == -268435456) {
                            blocked = true;
                        }
                    } catch (UnknownHostException e) {}
                    // Blocked answers are reported by host name rather than by address and are
                    // left out of the result.
                    if (blocked) {
                        log.info("seems this host is blocked!");
                        MainApplication.logFirebaseEvent("server_blocked", Collections.singletonMap("host", hostname));
                        continue;
                    }
                    // The text form is kept because that is what cacheAddresses writes into
                    // preferences.
                    resolved.add(hostAddress);
                } catch (UnknownHostException e) {
                    error = e;
                    break;
                }
            }
        }
        // The exception follows the placeholder arguments, so SLF4J logs its stack trace.
        log.warn("failed to resolve host {}", hostname, error);
        // The failure path still counts this host as done, so one unresolved host never stops the
        // callback from firing.
        if (pendingCount.decrementAndGet() == 0 && callback != null) {
            AppUtils.runOnUiThread(new ServiceTask(3, callback));
        }
    }
}
