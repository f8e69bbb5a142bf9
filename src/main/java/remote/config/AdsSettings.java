/*
 * Carries the advertising part of a remote configuration, which Gson fills from the JSON keys
 * named in each @SerializedName: a master switch, two identifier strings, and banner, interstitial
 * and rewarded settings. Only deserialization sets the fields, apart from disable(), which can
 * only turn the switch off. equals, hashCode and toString cover the same six fields, so equal
 * instances hash alike.
 */
package remote.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ads.BannerAdSettings;
import ads.InterstitialAdSettings;
import ads.RewardedAdSettings;

public final class AdsSettings {
	@Expose @SerializedName("enabled")
	private boolean enabled;
	@Expose @SerializedName("unity_game_id")
	private String unityGameId;
	@Expose @SerializedName("is_sdk_key")
	private String isSdkKey;
	@Expose @SerializedName("main_banner")
	private BannerAdSettings mainBannerAd;
	@Expose @SerializedName("main_interstitial")
	private InterstitialAdSettings mainInterstitialAd;
	@Expose @SerializedName("main_rewarded")
	private RewardedAdSettings mainRewardedAd;

	public final BannerAdSettings getMainBannerAd() {
		return mainBannerAd;
	}

	public final InterstitialAdSettings getMainInterstitialAd() {
		return mainInterstitialAd;
	}

	public final RewardedAdSettings getMainRewardedAd() {
		return mainRewardedAd;
	}

	public final boolean isEnabled() {
		return enabled;
	}
	/**
	 * Clears a field that equals and hashCode read, so an instance used as a key in a hash-based
	 * collection no longer matches its old hash once disabled.
	 */
	public final void disable() { enabled = false; }

	public String toString() {
		// Nested ad settings print through their own toString, and a null field prints as null.
		return "AdsSettings(enabled=" + isEnabled() + ", unityGameID=" + unityGameId + ", isSdkKey=" + isSdkKey + ", mainBannerAd=" + getMainBannerAd() + ", mainInterstitialAd=" + getMainInterstitialAd() + ", mainRewardedAd=" + getMainRewardedAd() + ")";
	}

	public boolean equals(Object o) {
		// Compares field by field and returns at the first mismatch; two null references count as
		// equal, and non-null ones defer to that type's equals.
		if (o == this) {
			return true;
		} else if (!(o instanceof AdsSettings)) {
			return false;
		} else {
			AdsSettings other = (AdsSettings)o;
			// Asks the other side whether it also accepts this object, which keeps equality
			// symmetric.
			if (!other.canEqual(this)) {
				return false;
			} else if (this.isEnabled() != other.isEnabled()) {
				return false;
			} else {
				Object this$unityGameID = this.unityGameId;
				Object other$unityGameID = other.unityGameId;
				if (this$unityGameID == null) {
					if (other$unityGameID != null) {
						return false;
					}
				} else if (!this$unityGameID.equals(other$unityGameID)) {
					return false;
				}

				Object this$isSdkKey = this.isSdkKey;
				Object other$isSdkKey = other.isSdkKey;
				if (this$isSdkKey == null) {
					if (other$isSdkKey != null) {
						return false;
					}
				} else if (!this$isSdkKey.equals(other$isSdkKey)) {
					return false;
				}

				Object this$mainBannerAd = this.getMainBannerAd();
				Object other$mainBannerAd = other.getMainBannerAd();
				if (this$mainBannerAd == null) {
					if (other$mainBannerAd != null) {
						return false;
					}
				} else if (!this$mainBannerAd.equals(other$mainBannerAd)) {
					return false;
				}

				Object this$mainInterstitialAd = this.getMainInterstitialAd();
				Object other$mainInterstitialAd = other.getMainInterstitialAd();
				if (this$mainInterstitialAd == null) {
					if (other$mainInterstitialAd != null) {
						return false;
					}
				} else if (!this$mainInterstitialAd.equals(other$mainInterstitialAd)) {
					return false;
				}

				Object this$mainRewardedAd = this.getMainRewardedAd();
				Object other$mainRewardedAd = other.getMainRewardedAd();
				if (this$mainRewardedAd == null) {
					if (other$mainRewardedAd != null) {
						return false;
					}
				} else if (!this$mainRewardedAd.equals(other$mainRewardedAd)) {
					return false;
				}

				return true;
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof AdsSettings;
	}

	public int hashCode() {
		// Folds each field into an accumulator with multiplier 59, using 79 or 97 for the flag and
		// 43 for a null reference; with the flag false and all else null this gives 156, 9247,
		// 545616, 32191387, 1899291876, then wraps on int overflow to 389071031.
		int result = 1;
		result = result * 59 + (this.isEnabled() ? 79 : 97);
		Object $unityGameID = this.unityGameId;
		result = result * 59 + ($unityGameID == null ? 43 : $unityGameID.hashCode());
		Object $isSdkKey = this.isSdkKey;
		result = result * 59 + ($isSdkKey == null ? 43 : $isSdkKey.hashCode());
		Object $mainBannerAd = this.getMainBannerAd();
		result = result * 59 + ($mainBannerAd == null ? 43 : $mainBannerAd.hashCode());
		Object $mainInterstitialAd = this.getMainInterstitialAd();
		result = result * 59 + ($mainInterstitialAd == null ? 43 : $mainInterstitialAd.hashCode());
		Object $mainRewardedAd = this.getMainRewardedAd();
		result = result * 59 + ($mainRewardedAd == null ? 43 : $mainRewardedAd.hashCode());
		return result;
	}
}
