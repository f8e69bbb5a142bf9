/*
 * Holds a response envelope read by Gson: a success flag, two error strings, a signature string
 * and a data payload kept as an untyped JsonObject for a caller to map further. Nothing here
 * checks the signature or interprets data, and the class only stores, compares and prints the
 * values.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonObject;

public final class DecryptedModel {
    @SerializedName("success")
    @Expose private boolean success;
    @SerializedName("error_raw")
    @Expose private String errorRaw;
    @SerializedName("error_message")
    @Expose private String errorMessage;
    @SerializedName("signature")
    @Expose private String signature;
    /**
     * Kept as a JsonObject rather than a typed class, so an object of any shape under "data" is
     * accepted, and an absent key leaves the field null.
     */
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
        if (this.success != other.success) {
            return false;
        }
        String errorRaw = this.errorRaw;
        String otherErrorRaw = other.errorRaw;
        if (errorRaw == null ? otherErrorRaw != null : !errorRaw.equals(otherErrorRaw)) {
            return false;
        }
        String errorMessage = this.errorMessage;
        String otherErrorMessage = other.errorMessage;
        if (errorMessage == null ? otherErrorMessage != null : !errorMessage.equals(otherErrorMessage)) {
            return false;
        }
        String signature = this.signature;
        String otherSignature = other.signature;
        if (signature == null ? otherSignature != null : !signature.equals(otherSignature)) {
            return false;
        }
        JsonObject data = this.data;
        JsonObject otherData = other.data;
        return data == null ? otherData == null : data.equals(otherData);
    }

    @Override
    public final int hashCode() {
        // Multiplies by 59 after each term instead of before the next one, which gives the same
        // values as the layout used by the other models. With success true this yields (79 + 59) *
        // 59 = 8142, and a null errorRaw then adds 43 for 8185 before the next multiplication.
        int result = ((this.success ? 79 : 97) + 59) * 59;
        String errorRaw = this.errorRaw;
        int result2 = (result + (errorRaw == null ? 43 : errorRaw.hashCode())) * 59;
        String errorMessage = this.errorMessage;
        int result3 = (result2 + (errorMessage == null ? 43 : errorMessage.hashCode())) * 59;
        String signature = this.signature;
        int result4 = (result3 + (signature == null ? 43 : signature.hashCode())) * 59;
        JsonObject data = this.data;
        return result4 + (data == null ? 43 : data.hashCode());
    }

    @Override
    public final String toString() {
        // data prints through JsonObject.toString, which renders it as JSON text, while a null
        // data prints as "null".
        return "DecryptedModel(success=" + this.success + ", errorRaw=" + this.errorRaw + ", errorMessage=" + this.errorMessage + ", signature=" + this.signature + ", data=" + this.data + ")";
    }
}
