package app.model;

import o9.o_2;

/**
 * success, the two error strings and signature are independent fields. Nothing here ties success
 * to a null error or to non-null data.
 */
public final class DecryptedModel {
    @p9.c_2("success")
    @p9.a_2 private boolean success;
    @p9.c_2("error_raw")
    @p9.a_2 private String errorRaw;
    @p9.c_2("error_message")
    @p9.a_2 private String errorMessage;
    @p9.c_2("signature")
    @p9.a_2 private String signature;
    @p9.c_2("data")
    @p9.a_2 private o_2 data;

    public final o_2 getData() {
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
     * data is compared with o_2's own equals, so the result depends on that type as much as on the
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
        o_2 jsonObject = this.data;
        o_2 jsonObject2 = other.data;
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
        o_2 jsonObject = this.data;
        return result4 + (jsonObject == null ? 43 : jsonObject.hashCode());
    }

    @Override
    public final String toString() {
        return "DecryptedModel(success=" + this.success + ", errorRaw=" + this.errorRaw + ", errorMessage=" + this.errorMessage + ", signature=" + this.signature + ", data=" + this.data + ")";
    }
}
