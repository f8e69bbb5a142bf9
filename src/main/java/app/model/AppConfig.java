package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import remote.config.AdsSettings;
import remote.config.AppUpdateSettings;
import remote.config.BillingSettings;
import remote.config.DnsSettings;
import remote.config.VersionNotSupportedSettings;

/**
 * No constructor is declared and there are no setters, so each field keeps false or null unless
 * something outside this class sets it. Every getter may return null, and callers must handle
 * that. billingSettings has no getter, but it still takes part in toString, equals and hashCode.
 */
public final class AppConfig {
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
        if (obj == this) {
            return true;
        }
        // The class is final, so instanceof accepts only AppConfig itself. That keeps equals
        // symmetric, and it also returns false for null.
        if (!(obj instanceof AppConfig)) {
            return false;
        }
        AppConfig other = (AppConfig) obj;
        other.getClass();
        // The boolean is compared first because it needs no null handling. Each reference field
        // after it counts as equal when both sides are null or when its own equals holds.
        if (this.useCaFile != other.useCaFile) {
            return false;
        }
        AdsSettings adsSettings = this.adsSettings;
        AdsSettings adsSettings2 = other.adsSettings;
        if (adsSettings == null ? adsSettings2 != null : !adsSettings.equals(adsSettings2)) {
            return false;
        }
        AppUpdateSettings appUpdateSettings = this.updateSettings;
        AppUpdateSettings appUpdateSettings2 = other.updateSettings;
        if (appUpdateSettings == null ? appUpdateSettings2 != null : !appUpdateSettings.equals(appUpdateSettings2)) {
            return false;
        }
        VersionNotSupportedSettings versionNotSupportedSettings = this.notSupportedSettings;
        VersionNotSupportedSettings versionNotSupportedSettings2 = other.notSupportedSettings;
        if (versionNotSupportedSettings == null ? versionNotSupportedSettings2 != null : !versionNotSupportedSettings.equals(versionNotSupportedSettings2)) {
            return false;
        }
        DnsSettings dnsSettings = this.dnsSettings;
        DnsSettings dnsSettings2 = other.dnsSettings;
        if (dnsSettings == null ? dnsSettings2 != null : !dnsSettings.equals(dnsSettings2)) {
            return false;
        }
        BillingSettings billingSettings = this.billingSettings;
        BillingSettings billingSettings2 = other.billingSettings;
        if (billingSettings == null ? billingSettings2 != null : !billingSettings.equals(billingSettings2)) {
            return false;
        }
        String str = this.telegramLink;
        String str2 = other.telegramLink;
        if (str == null ? str2 != null : !str.equals(str2)) {
            return false;
        }
        String str3 = this.translateAddress;
        String str4 = other.translateAddress;
        if (str3 == null ? str4 != null : !str3.equals(str4)) {
            return false;
        }
        String str5 = this.baseUrl;
        String str6 = other.baseUrl;
        if (str5 == null ? str6 != null : !str5.equals(str6)) {
            return false;
        }
        String str7 = this.baseEmailAddress;
        String str8 = other.baseEmailAddress;
        return str7 == null ? str8 == null : str7.equals(str8);
    }

    /**
     * This must list the same fields as equals, or two equal configs could hash differently. Each
     * step is result * 59 + part, where true counts 79, false 97 and null 43. int overflow simply
     * wraps.
     */
    @Override
    public final int hashCode() {
        // With useCaFile true this starts at 79 + 59 = 138. If the next field is null, that step
        // gives 138 * 59 + 43 = 8185.
        int result = (this.useCaFile ? 79 : 97) + 59;
        AdsSettings adsSettings = this.adsSettings;
        int result2 = (result * 59) + (adsSettings == null ? 43 : adsSettings.hashCode());
        AppUpdateSettings appUpdateSettings = this.updateSettings;
        int result3 = (result2 * 59) + (appUpdateSettings == null ? 43 : appUpdateSettings.hashCode());
        VersionNotSupportedSettings versionNotSupportedSettings = this.notSupportedSettings;
        int result4 = (result3 * 59) + (versionNotSupportedSettings == null ? 43 : versionNotSupportedSettings.hashCode());
        DnsSettings dnsSettings = this.dnsSettings;
        int result5 = (result4 * 59) + (dnsSettings == null ? 43 : dnsSettings.hashCode());
        BillingSettings billingSettings = this.billingSettings;
        int result6 = (result5 * 59) + (billingSettings == null ? 43 : billingSettings.hashCode());
        String str = this.telegramLink;
        int result7 = (result6 * 59) + (str == null ? 43 : str.hashCode());
        String str2 = this.translateAddress;
        int result8 = (result7 * 59) + (str2 == null ? 43 : str2.hashCode());
        String str3 = this.baseUrl;
        int result9 = (result8 * 59) + (str3 == null ? 43 : str3.hashCode());
        String str4 = this.baseEmailAddress;
        return (result9 * 59) + (str4 == null ? 43 : str4.hashCode());
    }
}
