/*
 * Holds the result of a session request as Gson reads it: a success flag, an error message and the
 * session values key, userId, password and sessionId. The class only exposes, compares and prints
 * these values. It has no constructor, setters or validation, so any key absent from the JSON
 * leaves its field null.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public final class SessionModel {
    /**
     * A primitive, so a missing key reads as false, and isSuccess cannot tell a missing flag from
     * an explicit false.
     */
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

    /**
     * Returned as stored, without any transformation.
     */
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
        if (!(obj instanceof SessionModel)) {
            return false;
        }
        SessionModel other = (SessionModel) obj;
        // success is compared first, then the five strings in declaration order, each one
        // null-safe, so two nulls match and a single null does not.
        if (this.success != other.success) {
            return false;
        }
        String errorMessage = this.errorMessage;
        String otherErrorMessage = other.errorMessage;
        if (errorMessage == null ? otherErrorMessage != null : !errorMessage.equals(otherErrorMessage)) {
            return false;
        }
        String key = this.key;
        String otherKey = other.key;
        if (key == null ? otherKey != null : !key.equals(otherKey)) {
            return false;
        }
        String userId = this.userId;
        String otherUserId = other.userId;
        if (userId == null ? otherUserId != null : !userId.equals(otherUserId)) {
            return false;
        }
        String password = this.password;
        String otherPassword = other.password;
        if (password == null ? otherPassword != null : !password.equals(otherPassword)) {
            return false;
        }
        String sessionId = this.sessionId;
        String otherSessionId = other.sessionId;
        return sessionId == null ? otherSessionId == null : sessionId.equals(otherSessionId);
    }

    @Override
    public final int hashCode() {
        // Same folding pattern as DecryptedModel. With success false this gives (97 + 59) * 59 =
        // 9204, and a null errorMessage then adds 43 for 9247 before the next multiplication by
        // 59.
        int result = ((this.success ? 79 : 97) + 59) * 59;
        String errorMessage = this.errorMessage;
        int result2 = (result + (errorMessage == null ? 43 : errorMessage.hashCode())) * 59;
        String key = this.key;
        int result3 = (result2 + (key == null ? 43 : key.hashCode())) * 59;
        String userId = this.userId;
        int result4 = (result3 + (userId == null ? 43 : userId.hashCode())) * 59;
        String password = this.password;
        int result5 = (result4 + (password == null ? 43 : password.hashCode())) * 59;
        String sessionId = this.sessionId;
        // The last term is added without a further multiplication, and int overflow on long
        // strings wraps silently.
        return result5 + (sessionId == null ? 43 : sessionId.hashCode());
    }
}
