/*
 * Holds the application's remote configuration as Gson reads it from JSON, with each field bound
 * to a JSON key through @SerializedName and each nested settings object mapped into its own type.
 * The class has no constructor or setters, so values come only from deserialization and are then
 * read through getters. equals, hashCode and toString all walk the same nine fields in the same
 * order, so a field added to one of them must be added to the other two to keep equal objects
 * hashing alike.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import remote.config.AdsSettings;
import remote.config.AppUpdateSettings;
import remote.config.BillingSettings;
import remote.config.DnsSettings;
import remote.config.VersionNotSupportedSettings;

public final class AppConfig {
    /**
     * The JSON key carries a suffix that the Java field lacks, and no alternate names are
     * declared, so a payload without exactly this key leaves the field null.
     */
    @SerializedName("ads_settings_v3")
    @Expose private AdsSettings adsSettings;
    @SerializedName("update_settings")
    @Expose private AppUpdateSettings updateSettings;
    @SerializedName("version_not_supported")
    @Expose private VersionNotSupportedSettings notSupportedSettings;
    @SerializedName("dns_settings")
    @Expose private DnsSettings dnsSettings;
    @SerializedName("billing_settings")
    @Expose private BillingSettings billingSettings;
    /**
     * A primitive, so a payload without this key yields false rather than null, and equals
     * compares it with != instead of a null-safe check.
     */
    @SerializedName("need_use_cafile")
    @Expose private boolean useCaFile;
    @SerializedName("telegram_group_link")
    @Expose private String telegramLink;
    @SerializedName("translate_site_address")
    @Expose private String translateAddress;
    @SerializedName("base_url")
    @Expose private String baseUrl;
    @SerializedName("base_email")
    @Expose private String baseEmailAddress;

    /**
     * Getters return the stored references directly, and any object-typed field may be null when
     * its key was absent from the JSON.
     */
    public final AdsSettings getAdsSettings() {
        return this.adsSettings;
    }

    public final String getBaseEmailAddress() {
        return this.baseEmailAddress;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final DnsSettings getDnsSettings() {
        return this.dnsSettings;
    }

    public final VersionNotSupportedSettings getNotSupportedSettings() {
        return this.notSupportedSettings;
    }

    public final String getTelegramLink() {
        return this.telegramLink;
    }

    public final String getTranslateAddress() {
        return this.translateAddress;
    }

    public final AppUpdateSettings getUpdateSettings() {
        return this.updateSettings;
    }

    public final boolean isUseCaFile() {
        return this.useCaFile;
    }

    /**
     * Fields print in declaration order. The last value and the closing parenthesis are appended
     * and the result is returned unchanged.
     */
    @Override
    public final String toString() {
        // Null fields append as the text "null", because StringBuilder.append(Object) prints null
        // that way, so the output does not throw when settings are missing.
        StringBuilder sb = new StringBuilder("AppConfig(ads=");
        sb.append(this.adsSettings);
        sb.append(", update=");
        sb.append(this.updateSettings);
        sb.append(", notSupportedSettings=");
        sb.append(this.notSupportedSettings);
        sb.append(", dns=");
        sb.append(this.dnsSettings);
        sb.append(", billing=");
        sb.append(this.billingSettings);
        sb.append(", useCaFile=");
        sb.append(this.useCaFile);
        sb.append(", telegramLink=");
        sb.append(this.telegramLink);
        sb.append(", translateAddress=");
        sb.append(this.translateAddress);
        sb.append(", baseUrl=");
        sb.append(this.baseUrl);
        sb.append(", baseEmailAddress=");
        return sb.append(this.baseEmailAddress).append(")").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        // The identity check is only a shortcut, since the field comparisons below would reach the
        // same answer.
        if (obj == this) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false without a separate check,
        // and because the class is final no subclass can break symmetry.
        if (!(obj instanceof AppConfig)) {
            return false;
        }
        AppConfig other = (AppConfig) obj;
        // The primitive is compared first as the cheapest test. Each object field after it follows
        // one pattern: two nulls match, a single null does not, and otherwise the field type's own
        // equals decides.
        if (this.useCaFile != other.useCaFile) {
            return false;
        }
        AdsSettings adsSettings = this.adsSettings;
        AdsSettings otherAdsSettings = other.adsSettings;
        if (adsSettings == null ? otherAdsSettings != null : !adsSettings.equals(otherAdsSettings)) {
            return false;
        }
        AppUpdateSettings updateSettings = this.updateSettings;
        AppUpdateSettings otherUpdateSettings = other.updateSettings;
        if (updateSettings == null ? otherUpdateSettings != null : !updateSettings.equals(otherUpdateSettings)) {
            return false;
        }
        VersionNotSupportedSettings notSupportedSettings = this.notSupportedSettings;
        VersionNotSupportedSettings otherNotSupportedSettings = other.notSupportedSettings;
        if (notSupportedSettings == null ? otherNotSupportedSettings != null : !notSupportedSettings.equals(otherNotSupportedSettings)) {
            return false;
        }
        DnsSettings dnsSettings = this.dnsSettings;
        DnsSettings otherDnsSettings = other.dnsSettings;
        if (dnsSettings == null ? otherDnsSettings != null : !dnsSettings.equals(otherDnsSettings)) {
            return false;
        }
        BillingSettings billingSettings = this.billingSettings;
        BillingSettings otherBillingSettings = other.billingSettings;
        if (billingSettings == null ? otherBillingSettings != null : !billingSettings.equals(otherBillingSettings)) {
            return false;
        }
        String telegramLink = this.telegramLink;
        String otherTelegramLink = other.telegramLink;
        if (telegramLink == null ? otherTelegramLink != null : !telegramLink.equals(otherTelegramLink)) {
            return false;
        }
        String translateAddress = this.translateAddress;
        String otherTranslateAddress = other.translateAddress;
        if (translateAddress == null ? otherTranslateAddress != null : !translateAddress.equals(otherTranslateAddress)) {
            return false;
        }
        String baseUrl = this.baseUrl;
        String otherBaseUrl = other.baseUrl;
        if (baseUrl == null ? otherBaseUrl != null : !baseUrl.equals(otherBaseUrl)) {
            return false;
        }
        String baseEmailAddress = this.baseEmailAddress;
        String otherBaseEmailAddress = other.baseEmailAddress;
        // The last field returns its null-safe comparison directly instead of testing and falling
        // through.
        return baseEmailAddress == null ? otherBaseEmailAddress == null : baseEmailAddress.equals(otherBaseEmailAddress);
    }

    @Override
    public final int hashCode() {
        // A boolean contributes 79 for true and 97 for false, and the added 59 is a seed of 1
        // multiplied by 59. With useCaFile false and every other field null, this gives 97 + 59 =
        // 156, and after adsSettings it becomes 156 * 59 + 43 = 9247, with the same step repeated
        // for each field.
        int result = (this.useCaFile ? 79 : 97) + 59;
        AdsSettings adsSettings = this.adsSettings;
        // Each step multiplies the running value by 59 and adds the field's hash, or 43 when the
        // field is null. int overflow wraps silently, which still gives a valid hash.
        int result2 = (result * 59) + (adsSettings == null ? 43 : adsSettings.hashCode());
        AppUpdateSettings updateSettings = this.updateSettings;
        int result3 = (result2 * 59) + (updateSettings == null ? 43 : updateSettings.hashCode());
        VersionNotSupportedSettings notSupportedSettings = this.notSupportedSettings;
        int result4 = (result3 * 59) + (notSupportedSettings == null ? 43 : notSupportedSettings.hashCode());
        DnsSettings dnsSettings = this.dnsSettings;
        int result5 = (result4 * 59) + (dnsSettings == null ? 43 : dnsSettings.hashCode());
        BillingSettings billingSettings = this.billingSettings;
        int result6 = (result5 * 59) + (billingSettings == null ? 43 : billingSettings.hashCode());
        String telegramLink = this.telegramLink;
        int result7 = (result6 * 59) + (telegramLink == null ? 43 : telegramLink.hashCode());
        String translateAddress = this.translateAddress;
        int result8 = (result7 * 59) + (translateAddress == null ? 43 : translateAddress.hashCode());
        String baseUrl = this.baseUrl;
        int result9 = (result8 * 59) + (baseUrl == null ? 43 : baseUrl.hashCode());
        String baseEmailAddress = this.baseEmailAddress;
        return (result9 * 59) + (baseEmailAddress == null ? 43 : baseEmailAddress.hashCode());
    }
}
