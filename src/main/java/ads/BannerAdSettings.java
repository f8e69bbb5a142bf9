/*
 * Gson-bound banner ad settings: an on/off flag and a unit id, read from enabled and unit_id.
 */
package ads;

import lombok.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Data
public final class BannerAdSettings {
    @Expose
    @SerializedName("enabled")
    private boolean enabled;

    @Expose
    @SerializedName("unit_id")
    private String unitId;
}
