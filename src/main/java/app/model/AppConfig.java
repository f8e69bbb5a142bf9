package app.model;

import remote.config.AdsSettings;
import remote.config.AppUpdateSettings;
import remote.config.BillingSettings;
import remote.config.DnsSettings;
import remote.config.VersionNotSupportedSettings;
import util.NameBuilder;

/**
 * No constructor is declared and there are no setters, so each field keeps false or null unless
 * something outside this class sets it. Every getter may return null, and callers must handle
 * that. billingSettings has no getter, but it still takes part in toString, equals and hashCode.
 */
public final class AppConfig {
    @p9.c_2("ads_settings_v3")
    @p9.a_2 private AdsSettings adsSettings;
    @p9.c_2("update_settings")
    @p9.a_2 private AppUpdateSettings updateSettings;
    @p9.c_2("version_not_supported")
    @p9.a_2 private VersionNotSupportedSettings notSupportedSettings;
    @p9.c_2("dns_settings")
    @p9.a_2 private DnsSettings dnsSettings;
    @p9.c_2("billing_settings")
    @p9.a_2 private BillingSettings billingSettings;
    @p9.c_2("need_use_cafile")
    @p9.a_2 private boolean useCaFile;
    @p9.c_2("telegram_group_link")
    @p9.a_2 private String telegramLink;
    @p9.c_2("translate_site_address")
    @p9.a_2 private String translateAddress;
    @p9.c_2("base_url")
    @p9.a_2 private String baseUrl;
    @p9.c_2("base_email")
    @p9.a_2 private String baseEmailAddress;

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
     * Fields print in declaration order. The last value and the closing parenthesis are handed to
     * NameBuilder.build, and its result is returned unchanged.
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
        return NameBuilder.build(sb, this.baseEmailAddress, ")");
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
