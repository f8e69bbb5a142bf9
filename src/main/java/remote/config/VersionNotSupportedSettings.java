/*
 * Holds remote settings that mark the running version as unsupported: an on switch, a flag for a
 * changed package name, an update URL, a Google Play package name, and localized detail messages.
 * Gson fills the fields, and the class has getters only. equals and hashCode both cover all five
 * fields.
 */
package remote.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VersionNotSupportedSettings {
	@Expose @SerializedName("enabled")
	private boolean enabled;
	@Expose @SerializedName("package_name_changed")
	private boolean packageNameChanged;
	@Expose @SerializedName("update_url")
	private String updateUrl;
	@Expose @SerializedName("google_play_pkg")
	private String googlePlayPkg;
	/**
	 * The JSON key details_messages differs from the field and getter name, so renaming the field
	 * is harmless, but changing this key leaves the field null for JSON that still uses the old
	 * key.
	 */
	@Expose @SerializedName("details_messages")
	private Languages messages;

	public final String getGooglePlayPkg() {
		return googlePlayPkg;
	}

	public final Languages getMessages() {
		return messages;
	}

	public final String getUpdateUrl() {
		return updateUrl;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isPackageNameChanged() {
		return packageNameChanged;
	}

	public String toString() {
		return "VersionNotSupportedSettings(enabled=" + this.isEnabled() + ", packageNameChanged=" + this.isPackageNameChanged() + ", updateUrl=" + this.getUpdateUrl() + ", googlePlayPkg=" + this.getGooglePlayPkg() + ", messages=" + this.getMessages() + ")";
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof VersionNotSupportedSettings)) {
			return false;
		} else {
			VersionNotSupportedSettings other = (VersionNotSupportedSettings)o;
			if (!other.canEqual(this)) {
				// Both flags are compared before the three references, which match only when both
				// are null or when they are equal.
				return false;
			} else if (this.isEnabled() != other.isEnabled()) {
				return false;
			} else if (this.isPackageNameChanged() != other.isPackageNameChanged()) {
				return false;
			} else {
				Object this$updateUrl = this.getUpdateUrl();
				Object other$updateUrl = other.getUpdateUrl();
				if (this$updateUrl == null) {
					if (other$updateUrl != null) {
						return false;
					}
				} else if (!this$updateUrl.equals(other$updateUrl)) {
					return false;
				}

				Object this$googlePlayPkg = this.getGooglePlayPkg();
				Object other$googlePlayPkg = other.getGooglePlayPkg();
				if (this$googlePlayPkg == null) {
					if (other$googlePlayPkg != null) {
						return false;
					}
				} else if (!this$googlePlayPkg.equals(other$googlePlayPkg)) {
					return false;
				}

				Object this$messages = this.getMessages();
				Object other$messages = other.getMessages();
				if (this$messages == null) {
					if (other$messages != null) {
						return false;
					}
				} else if (!this$messages.equals(other$messages)) {
					return false;
				}

				return true;
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof VersionNotSupportedSettings;
	}

	public int hashCode() {
		// Each flag adds 79 when true and 97 when false. With enabled true, packageNameChanged
		// false and all references null, the value runs 138, 8239, 486144, 28682539 and
		// 1692269844.
		int result = 1;
		result = result * 59 + (this.isEnabled() ? 79 : 97);
		result = result * 59 + (this.isPackageNameChanged() ? 79 : 97);
		Object $updateUrl = this.getUpdateUrl();
		result = result * 59 + ($updateUrl == null ? 43 : $updateUrl.hashCode());
		Object $googlePlayPkg = this.getGooglePlayPkg();
		result = result * 59 + ($googlePlayPkg == null ? 43 : $googlePlayPkg.hashCode());
		Object $messages = this.getMessages();
		result = result * 59 + ($messages == null ? 43 : $messages.hashCode());
		return result;
	}
}
