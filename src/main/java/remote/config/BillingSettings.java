/*
 * Holds the billing part of the remote configuration: a flag plus licence key and merchant id
 * strings, which Gson binds from the keys in @SerializedName. There are no accessors, so within
 * this class the fields are read only by toString, equals and hashCode.
 */
package remote.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class BillingSettings {
	@Expose @SerializedName("enabled")
	private boolean enabled;
	@Expose @SerializedName("licence_key")
	private String licenceKey;
	@Expose @SerializedName("merchant_id")
	private String merchantId;

	public String toString() {
		return "BillingSettings(enabled=" + this.enabled + ", licenceKey=" + this.licenceKey + ", merchantId=" + this.merchantId + ")";
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof BillingSettings)) {
			return false;
		} else {
			BillingSettings other = (BillingSettings)o;
			if (!other.canEqual(this)) {
				return false;
			} else if (this.enabled != other.enabled) {
				return false;
			} else {
				Object this$licenceKey = this.licenceKey;
				Object other$licenceKey = other.licenceKey;
				if (this$licenceKey == null) {
					if (other$licenceKey != null) {
						return false;
					}
				} else if (!this$licenceKey.equals(other$licenceKey)) {
					return false;
				}

				Object this$merchantId = this.merchantId;
				Object other$merchantId = other.merchantId;
				if (this$merchantId == null) {
					if (other$merchantId != null) {
						return false;
					}
				} else if (!this$merchantId.equals(other$merchantId)) {
					return false;
				}

				return true;
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof BillingSettings;
	}

	public int hashCode() {
		// With the flag false and both strings null this gives 1*59+97=156, 156*59+43=9247 and
		// 9247*59+43=545616.
		int result = 1;
		result = result * 59 + (this.enabled ? 79 : 97);
		Object $licenceKey = this.licenceKey;
		result = result * 59 + ($licenceKey == null ? 43 : $licenceKey.hashCode());
		Object $merchantId = this.merchantId;
		result = result * 59 + ($merchantId == null ? 43 : $merchantId.hashCode());
		return result;
	}
}
