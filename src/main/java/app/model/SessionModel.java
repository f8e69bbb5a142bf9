package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


/**
 * No constructor is declared and there are no setters, so success starts false and every string
 * null. Nothing here requires errorMessage to be set when success is false, or the ids when it is
 * true.
 */
public final class SessionModel {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("error_message")
    @Expose private String errorMessage;
    @SerializedName("key")
    @Expose private String key;
    @SerializedName("user_id")
    @Expose private String userId;
    @SerializedName("password")
    @Expose private String password;
    @SerializedName("session_id")
    @Expose private String sessionId;

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    /**
     * Prints every field, including password and key. The last value and the closing parenthesis
     * are appended last.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SessionModel(success=");
        sb.append(this.success);
        sb.append(", errorMessage=");
        sb.append(this.errorMessage);
        sb.append(", key=");
        sb.append(this.key);
        sb.append(", userId=");
        sb.append(this.userId);
        sb.append(", password=");
        sb.append(this.password);
        sb.append(", sessionId=");
        return sb.append(this.sessionId).append(")").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The class is final, so this accepts only SessionModel and rejects null, which keeps
        // equals symmetric.
        if (!(obj instanceof SessionModel)) {
            return false;
        }
        SessionModel other = (SessionModel) obj;
        other.getClass();
        if (this.success != other.success) {
            return false;
        }
        String str = this.errorMessage;
        String str2 = other.errorMessage;
        if (str == null ? str2 != null : !str.equals(str2)) {
            return false;
        }
        String str3 = this.key;
        String str4 = other.key;
        if (str3 == null ? str4 != null : !str3.equals(str4)) {
            return false;
        }
        String str5 = this.userId;
        String str6 = other.userId;
        if (str5 == null ? str6 != null : !str5.equals(str6)) {
            return false;
        }
        String str7 = this.password;
        String str8 = other.password;
        if (str7 == null ? str8 != null : !str7.equals(str8)) {
            return false;
        }
        String str9 = this.sessionId;
        String str10 = other.sessionId;
        return str9 == null ? str10 == null : str9.equals(str10);
    }

    /**
     * This adds before multiplying and must cover the same fields as equals. Example with success
     * true and errorMessage null: (79 + 59) * 59 = 8142, then (8142 + 43) * 59 = 482915.
     */
    @Override
    public final int hashCode() {
        int result = ((this.success ? 79 : 97) + 59) * 59;
        String str = this.errorMessage;
        int result2 = (result + (str == null ? 43 : str.hashCode())) * 59;
        String str2 = this.key;
        int result3 = (result2 + (str2 == null ? 43 : str2.hashCode())) * 59;
        String str3 = this.userId;
        int result4 = (result3 + (str3 == null ? 43 : str3.hashCode())) * 59;
        String str4 = this.password;
        int result5 = (result4 + (str4 == null ? 43 : str4.hashCode())) * 59;
        String str5 = this.sessionId;
        return result5 + (str5 == null ? 43 : str5.hashCode());
    }
}
