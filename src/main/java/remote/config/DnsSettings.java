/*
 * Holds plain DNS server strings and DoH server entries from the remote configuration, which Gson
 * binds from the dns_servers and doh_servers keys. Equality and hashing look at the contents of
 * the array, not at its identity.
 */
package remote.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import dns.DohServer;

public final class DnsSettings {
	@Expose @SerializedName("dns_servers")
	private String[] dnsServers;
	@Expose @SerializedName("doh_servers")
	private List<DohServer> dohServers;

	public final String[] getDnsServers() {
		return dnsServers;
	}

	public final List<DohServer> getDohServers() {
		return dohServers;
	}

	public String toString() {
		// Arrays.deepToString prints the elements, where the array's own toString would print only
		// its type and identity hash.
		return "DnsSettings(dnsServers=" + Arrays.deepToString(getDnsServers()) + ", dohServers=" + getDohServers() + ")";
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof DnsSettings)) {
			return false;
		} else {
			DnsSettings other = (DnsSettings)o;
			if (!other.canEqual(this)) {
				return false;
			} else if (!Arrays.deepEquals(this.getDnsServers(), other.getDnsServers())) {
				return false;
			} else {
				Object this$dohServers = this.getDohServers();
				Object other$dohServers = other.getDohServers();
				if (this$dohServers == null) {
					if (other$dohServers != null) {
						return false;
					}
				} else if (!this$dohServers.equals(other$dohServers)) {
					return false;
				}

				return true;
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof DnsSettings;
	}

	public int hashCode() {
		int result = 1;
		// Arrays.deepHashCode returns 0 for a null array, so a missing server array adds 0 rather
		// than the 43 used for a null list.
		result = result * 59 + Arrays.deepHashCode(this.getDnsServers());
		Object $dohServers = this.getDohServers();
		result = result * 59 + ($dohServers == null ? 43 : $dohServers.hashCode());
		return result;
	}
}
