/*
 * Resolves the hosts of a server's configs and keeps the results in shared preferences for four
 * hours. resolveAll skips hosts that have an unexpired cache entry and starts one HostResolveTask
 * thread for each remaining config. A shared AtomicInteger counts the configs still outstanding,
 * so a task wrapping the callback is posted to the UI thread once the last one finishes, whether
 * it was cached or resolved. The MiniDNS helpers are the fallback that HostResolveTask uses when
 * the system resolver returns nothing, and isPrivateAddress filters answers that fall in reserved
 * ranges.
 */
package app.support2;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.model.ConfigModel;
import app.model.ServerModel;
import app.tasks.ProxyListTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.minidns.AbstractDnsClient;
import org.minidns.DnsClient;
import org.minidns.MiniDnsException;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.dnsname.DnsName;
import org.minidns.dnsqueryresult.DnsQueryResult;
import org.minidns.record.A;
import org.minidns.record.AAAA;
import org.minidns.record.Data;
import org.minidns.record.Record;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DnsResolver {
    public interface DnsCallback {
        void onComplete();
    }

    /**
     * Shared with HostResolveTask, which logs through this logger.
     */
    public static final Logger LOG = LoggerFactory.getLogger(DnsResolver.class);

    // Stores the addresses for four hours and remembers the host in the key set.
    public static synchronized void cacheAddresses(String hostname, ArrayList addresses) {
        Set<String> cachedHosts = new HashSet<>(AppPreferences.prefs.getStringSet("cached_hosts_keys", new HashSet<>()));
        cachedHosts.add(hostname);
        AppPreferences.edit().putStringSet("cached_hosts_keys", cachedHosts).commit();
        // Expiry is an absolute wall-clock time; a write at t ms expires at t + 14,400,000.
        long expire = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(4L);
        AppPreferences.edit().putLong(hostname.concat("_expire"), expire).commit();
        // Stored as a set, so duplicate addresses collapse and their order is not kept.
        AppPreferences.edit().putStringSet(hostname, new HashSet<>(addresses)).commit();
    }

    /**
     * Builds a fresh map from host to address list for every unexpired entry. Expired hosts stay
     * in the key set with their stored values and are only skipped.
     */
    public static HashMap loadCachedAddresses() {
        Set<String> cachedHosts = AppPreferences.prefs.getStringSet("cached_hosts_keys", new HashSet<>());
        HashMap addressesByHost = new HashMap();
        long now = System.currentTimeMillis();
        for (String host : cachedHosts) {
            // A host with no expiry entry reads as 0 and so counts as expired.
            if (AppPreferences.prefs.getLong(host + "_expire", 0L) - now <= 0) {
                LOG.debug("cache for {} is expired", host);
                continue;
            }
            addressesByHost.put(host, new ArrayList(AppPreferences.prefs.getStringSet(host, new HashSet<>())));
        }
        return addressesByHost;
    }

    /**
     * Rebuilds the whole map from preferences on every call. An unknown or expired host yields an
     * empty list rather than null.
     */
    public static List<String> getCachedAddresses(String hostname) {
        HashMap cached = loadCachedAddresses();
        if (cached.containsKey(hostname)) {
            return (List) cached.get(hostname);
        }
        return new ArrayList<>();
    }

    // Reserved, private and documentation IPv4 ranges that a genuine server should not resolve to.
    public static boolean isPrivateAddress(InetAddress address) {
        byte[] bytes = address.getAddress();
        byte first = bytes[0];
        // Masking with 0xff turns the signed Java byte into 0–255, so 192 compares correctly even
        // though the stored byte is -64.
        if ((first & 0xff) == 0) {
            return true;
        }
        if ((first & 0xff) == 10) {
            return true;
        }
        // 0xc0 keeps the top two bits, so second octets 64 through 127 match.
        if ((first & 0xff) == 100 && (bytes[1] & 0xc0) == 64) {
            return true;
        }
        if ((first & 0xff) == 127) {
            return true;
        }
        if ((first & 0xff) == 169 && (bytes[1] & 0xff) == 254) {
            return true;
        }
        if ((first & 0xff) == 172) {
            byte second = bytes[1];
            // 0xf0 keeps the high nibble, matching second octets 16 through 31.
            if ((second & 0xf0) == 16) {
                return true;
            }
        }
        if ((first & 0xff) == 192 && (bytes[1] & 0xff) == 0 && (bytes[2] & 0xff) == 0) {
            return true;
        }
        if ((first & 0xff) == 192 && (bytes[1] & 0xff) == 0 && (bytes[2] & 0xff) == 2) {
            return true;
        }
        if ((first & 0xff) == 192 && (bytes[1] & 0xff) == 168) {
            return true;
        }
        if ((first & 0xff) == 198) {
            byte second = bytes[1];
            // 0xfe drops the low bit, matching second octets 18 and 19.
            if ((second & 0xfe) == 18) {
                return true;
            }
        }
        if ((first & 0xff) == 198 && (bytes[1] & 0xff) == 51 && (bytes[2] & 0xff) == 100) {
            return true;
        }
        return (first & 0xff) == 203 && (bytes[1] & 0xff) == 0 && (bytes[2] & 0xff) == 113;
    }

    /**
     * Queries A records and then, when includeIpv6 is set, AAAA records. An IOException from
     * either query becomes an UnknownHostException carrying its message, so callers handle a
     * single exception type.
     */
    public static ArrayList resolveWithMiniDns(String hostname, boolean includeIpv6) throws UnknownHostException {
        try {
            ArrayList list = new ArrayList(queryRecords(A.class, hostname));
            if (includeIpv6) {
                list.addAll(queryRecords(AAAA.class, hostname));
            }
            return list;
        } catch (IOException e) {
            throw new UnknownHostException(e.getMessage());
        }
    }

    /**
     * Creates a new DnsClient for each call and asks one question. A null result throws
     * NullResultException, a response code other than NO_ERROR is logged and returns an empty
     * list, and otherwise each A or AAAA answer is converted to an InetAddress.
     */
    public static ArrayList queryRecords(Class recordClass, String hostname) throws IOException {
        ArrayList list = new ArrayList();
        AbstractDnsClient client = new DnsClient();
        DnsName qname = DnsName.from(hostname);
        Record.TYPE type = Record.TYPE.getType(recordClass);
        Question question = new Question(qname, type);
        DnsQueryResult response = client.query(question);
        if (response == null) {
            throw new MiniDnsException.NullResultException(question.asQueryMessage());
        }
        DnsMessage message = response.response;
        DnsMessage.RESPONSE_CODE rcode = message.responseCode;
        Set answers = message.getAnswersFor(question);
        // Null answers become an empty set, so the loop below needs no null check.
        Set answerSet = answers == null ? Collections.emptySet() : Collections.unmodifiableSet(answers);
        DnsMessage.RESPONSE_CODE noError = DnsMessage.RESPONSE_CODE.NO_ERROR;
        if (rcode != noError) {
            LOG.warn("failed to resolve {} with response code {}", hostname, rcode);
            return list;
        }
        MiniDnsException exception;
        if (rcode == noError) {
            exception = null;
        } else {
            exception = new MiniDnsException.ErrorResponseException(question.asQueryMessage(), response);
        }
        if (exception != null) {
            throw new IllegalStateException("Can not perform operation because the DNS resolution was unsuccessful", exception);
        }
        for (Data record : (Set<Data>) answerSet) {
            if (record instanceof A) {
                list.add(((A) record).getInetAddress());
                continue;
            }
            if (record instanceof AAAA) {
                list.add(((AAAA) record).getInetAddress());
            }
        }
        return list;
    }

    public static void resolveAll(ServerModel server, boolean ipv6Enabled, boolean preferIpv6, DnsCallback callback) {
        // Starts at the number of configs, so every config must decrement exactly once for the
        // callback to fire: here for a cached host, or in its HostResolveTask. With zero configs
        // the loop never runs and no task is posted.
        AtomicInteger pending = new AtomicInteger(server.getConfigs().size());
        for (ConfigModel config : server.getConfigs()) {
            URI uri = URI.create(config.getEndpoint());
            // An explicit host on the config overrides the one parsed from the endpoint. A
            // malformed endpoint makes URI.create throw IllegalArgumentException.
            String host = config.getHost() != null ? config.getHost() : uri.getHost();
            // Reloads the full cache map for every config, and two configs that share an uncached
            // host each start their own thread.
            if (loadCachedAddresses().containsKey(host)) {
                if (pending.decrementAndGet() == 0) {
                    AppUtils.runOnUiThread(new ProxyListTask(2, callback));
                }
                continue;
            }
            new Thread(new HostResolveTask(host, ipv6Enabled, preferIpv6, pending, callback)).start();
        }
    }
}
