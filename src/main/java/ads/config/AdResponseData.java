/*
 * Declares an abstract, getter-only view of an ad response, with empty nested Builder and Extras
 * bases and a callback that receives a load result.
 */
package ads.config;

import adsapi.AdRequestInfo;

import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.ads.mw;

import wrapper.AdResponseInfo;

public abstract class AdResponseData {
    public abstract String getRequestId();
    public abstract String getAdUnitId();
    public abstract String getAdFormat();
    /**
     * Revenue is a boxed Double, so an implementation can return null where no value applies.
     */
    public abstract Double getRevenue();
    public abstract String getMediationId();
    public abstract String getCreativeId();
    public abstract AdResponseInfo getResponseInfo();
    public abstract AdRequestInfo getAdRequestInfo();
    public abstract lw getAdError();

    public interface LoadCallback {
        void onLoaded(mw response);
    }

    public abstract static class Builder {}

    public abstract static class Extras {}
}
