package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonObject;

/**
 * success, the two error strings and signature are independent fields. Nothing here ties success
 * to a null error or to non-null data.
 */
public final class DecryptedModel {
    @SerializedName("success")
    @Expose private boolean success;
    @SerializedName("error_raw")
    @Expose private String errorRaw;
    @SerializedName("error_message")
    @Expose private String errorMessage;
    @SerializedName("signature")
    @Expose private String signature;
    @SerializedName("data")
    @Expose private JsonObject data;

    public final JsonObject getData() {
        return this.data;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final String getErrorRaw() {
        return this.errorRaw;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    /**
     * data is compared with JsonObject's own equals, so the result depends on that type as much as on the
     * strings.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DecryptedModel)) {
            return false;
        }
        DecryptedModel other = (DecryptedModel) obj;
        other.getClass();
        if (this.success != other.success) {
            return false;
        }
        String str = this.errorRaw;
        String str2 = other.errorRaw;
        if (str == null ? str2 != null : !str.equals(str2)) {
            return false;
        }
        String str3 = this.errorMessage;
        String str4 = other.errorMessage;
        if (str3 == null ? str4 != null : !str3.equals(str4)) {
            return false;
        }
        String str5 = this.signature;
        String str6 = other.signature;
        if (str5 == null ? str6 != null : !str5.equals(str6)) {
            return false;
        }
        JsonObject jsonObject = this.data;
        JsonObject jsonObject2 = other.data;
        return jsonObject == null ? jsonObject2 == null : jsonObject.equals(jsonObject2);
    }

    @Override
    public final int hashCode() {
        // This adds before multiplying, which gives the same values as result * 59 + part: ((b +
        // 59) * 59 + h1) * 59 + h2 and so on. true counts 79, false 97 and null 43.
        int result = ((this.success ? 79 : 97) + 59) * 59;
        String str = this.errorRaw;
        int result2 = (result + (str == null ? 43 : str.hashCode())) * 59;
        String str2 = this.errorMessage;
        int result3 = (result2 + (str2 == null ? 43 : str2.hashCode())) * 59;
        String str3 = this.signature;
        int result4 = (result3 + (str3 == null ? 43 : str3.hashCode())) * 59;
        JsonObject jsonObject = this.data;
        return result4 + (jsonObject == null ? 43 : jsonObject.hashCode());
    }

    @Override
    public final String toString() {
        return "DecryptedModel(success=" + this.success + ", errorRaw=" + this.errorRaw + ", errorMessage=" + this.errorMessage + ", signature=" + this.signature + ", data=" + this.data + ")";
    }
}
