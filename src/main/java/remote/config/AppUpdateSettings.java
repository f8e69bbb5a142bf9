/*
 * Holds remote settings for prompting an app update: an on switch, a force period, a list of
 * target strings, the newest version code and name, a direct download URL, and localized change
 * notes in a Languages object. Gson fills the fields from the named JSON keys, and the class
 * offers getters but no setters. equals and hashCode cover all seven fields.
 */
package remote.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class AppUpdateSettings {
	@Expose @SerializedName("enabled")
	private boolean enabled;
	@Expose @SerializedName("force_period")
	private int forcePeriod;
	@Expose @SerializedName("targets")
	private List<String> targets;
	@Expose @SerializedName("last_version_code")
	private int lastVersionCode;
	@Expose @SerializedName("last_version_name")
	private String lastVersionName;
	@Expose @SerializedName("direct_url")
	private String directUrl;
	@Expose @SerializedName("recent_changes")
	private Languages recentChanges;

	public final Languages getRecentChanges() {
		return recentChanges;
	}

	public final String getDirectUrl() {
		return directUrl;
	}

	public final int getForcePeriod() {
		return forcePeriod;
	}

	public final int getLastVersionCode() {
		return lastVersionCode;
	}

	public final String getLastVersionName() {
		return lastVersionName;
	}

	public final List<String> getTargets() {
		// Returns the stored list itself, not a copy, so changes made through it also change the
		// results of equals and hashCode.
		return targets;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public String toString() {
		// Change notes are labelled changes here and print through Languages.toString.
		return "AppUpdateSettings(enabled=" + isEnabled() + ", forcePeriod=" + getForcePeriod() + ", targets=" + getTargets() + ", lastVersionCode=" + getLastVersionCode() + ", lastVersionName=" + getLastVersionName() + ", directUrl=" + getDirectUrl() + ", changes=" + getRecentChanges() + ")";
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof AppUpdateSettings)) {
			return false;
		} else {
			AppUpdateSettings other = (AppUpdateSettings)o;
			if (!other.canEqual(this)) {
				// The three primitive fields are compared before any reference field. A null
				// reference equals only null, and targets compare by List.equals, which is
				// order-sensitive.
				return false;
			} else if (this.isEnabled() != other.isEnabled()) {
				return false;
			} else if (this.getForcePeriod() != other.getForcePeriod()) {
				return false;
			} else if (this.getLastVersionCode() != other.getLastVersionCode()) {
				return false;
			} else {
				Object this$targets = this.getTargets();
				Object other$targets = other.getTargets();
				if (this$targets == null) {
					if (other$targets != null) {
						return false;
					}
				} else if (!this$targets.equals(other$targets)) {
					return false;
				}

				Object this$lastVersionName = this.getLastVersionName();
				Object other$lastVersionName = other.getLastVersionName();
				if (this$lastVersionName == null) {
					if (other$lastVersionName != null) {
						return false;
					}
				} else if (!this$lastVersionName.equals(other$lastVersionName)) {
					return false;
				}

				Object this$directUrl = this.getDirectUrl();
				Object other$directUrl = other.getDirectUrl();
				if (this$directUrl == null) {
					if (other$directUrl != null) {
						return false;
					}
				} else if (!this$directUrl.equals(other$directUrl)) {
					return false;
				}

				Object this$changes = this.getRecentChanges();
				Object other$changes = other.getRecentChanges();
				if (this$changes == null) {
					if (other$changes != null) {
						return false;
					}
				} else if (!this$changes.equals(other$changes)) {
					return false;
				}

				return true;
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof AppUpdateSettings;
	}

	public int hashCode() {
		// Ints are added unchanged. With the flag true, forcePeriod 7 and lastVersionCode 12, the
		// first three steps give 1*59+79=138, 138*59+7=8149 and 8149*59+12=480803. After that,
		// each reference adds its hash, or 43 when null.
		int result = 1;
		result = result * 59 + (this.isEnabled() ? 79 : 97);
		result = result * 59 + this.getForcePeriod();
		result = result * 59 + this.getLastVersionCode();
		Object $targets = this.getTargets();
		result = result * 59 + ($targets == null ? 43 : $targets.hashCode());
		Object $lastVersionName = this.getLastVersionName();
		result = result * 59 + ($lastVersionName == null ? 43 : $lastVersionName.hashCode());
		Object $directUrl = this.getDirectUrl();
		result = result * 59 + ($directUrl == null ? 43 : $directUrl.hashCode());
		Object $changes = this.getRecentChanges();
		result = result * 59 + ($changes == null ? 43 : $changes.hashCode());
		return result;
	}
}
