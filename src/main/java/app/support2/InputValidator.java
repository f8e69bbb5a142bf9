/*
 * String checks only. IPv4 must match an anchored regex whose octet rule refuses values over 255
 * and leading zeros such as "01", and IPv6 goes through isValidIpv6, which counts 16-bit groups.
 * isValidIp adds an optional /prefix bounded by the address family.
 */
package app.support2;

import java.util.regex.Pattern;

/**
 * Checks the text of addresses, ports and routing IPs before they are stored.
 */
public final class InputValidator {
    private static final String IPV4_OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    /** Matches a valid dotted IPv4 address (text that looks like one but is not fails to match). */
    public static final Pattern IPV4_PATTERN =
            Pattern.compile("^" + IPV4_OCTET + "(\\." + IPV4_OCTET + "){3}$");
    private static final Pattern IPV6_PATTERN = Pattern.compile("^[0-9a-fA-F:.]+$");

    private InputValidator() {
    }

    /** A listen address: a literal IPv4 or IPv6 address. */
    public static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        return IPV4_PATTERN.matcher(address).matches() || isValidIpv6(address);
    }

    /** A port 0..65535 written in digits (0 means "pick one at random"). */
    public static boolean isValidPort(String port) {
        // The five-character cap comes before parseInt, so no digit string can overflow int;
        // "99999" passes the cap and then fails the 65535 check.
        if (port == null || port.isEmpty() || port.length() > 5) {
            return false;
        }
        for (int i = 0; i < port.length(); i++) {
            if (!Character.isDigit(port.charAt(i))) {
                return false;
            }
        }
        return Integer.parseInt(port) <= 65535;
    }

    /** An IPv4 or IPv6 address, optionally with a /prefix (a routing rule target). */
    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        String address = ip;
        int slash = ip.indexOf('/');
        if (slash >= 0) {
            address = ip.substring(0, slash);
            String prefix = ip.substring(slash + 1);
            if (prefix.isEmpty() || prefix.length() > 3 || !prefix.chars().allMatch(Character::isDigit)) {
                return false;
            }
            int bits = Integer.parseInt(prefix);
            if (IPV4_PATTERN.matcher(address).matches()) {
                return bits <= 32;
            }
            return bits <= 128 && isValidIpv6(address);
        }
        return IPV4_PATTERN.matcher(address).matches() || isValidIpv6(address);
    }

    private static boolean isValidIpv6(String address) {
        if (!address.contains(":") || !IPV6_PATTERN.matcher(address).matches()) {
            return false;
        }
        int doubleColon = address.indexOf("::");
        if (doubleColon >= 0 && address.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        // The -1 limit keeps trailing empty strings, so "::" and colons at either edge give empty
        // groups, which are skipped and not counted.
        String[] groups = address.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (group.isEmpty()) {
                continue;
            }
            if (i == groups.length - 1 && group.contains(".")) {
                if (!IPV4_PATTERN.matcher(group).matches()) {
                    return false;
                }
                count += 2;
                continue;
            }
            if (group.length() > 4 || group.contains(".")) {
                return false;
            }
            count++;
        }
        // With "::" the gap fills the rest, so fewer than eight groups is enough; without it
        // exactly eight are needed. "1::2" counts 2 and passes, while "1:2:3:4:5:6:7" counts 7 and
        // fails.
        return doubleColon >= 0 ? count < 8 : count == 8;
    }
}
