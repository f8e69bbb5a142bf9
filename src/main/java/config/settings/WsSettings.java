/*
 * Gson-mapped path and a nested Headers object whose fields are serialized under HTTP header names
 * such as Host and Session-Id; Lombok adds setters to both classes and a getter only for headers.
 */
package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class WsSettings extends Setting {
    @Expose
    @SerializedName("path")
    private String path;

    @Expose
    @SerializedName("headers")
    @Getter
    private Headers headers;

    /**
     * The HTTP headers of the ws upgrade request; the session fields come from the native createSession.
     */
    @EqualsAndHashCode
    @ToString
    @Setter
    public static final class Headers {
        @Expose
        @SerializedName("Host")
        private String host;

        @Expose
        @SerializedName("Origin")
        private String origin;

        @Expose
        @SerializedName("User-Id")
        private String userId;

        @Expose
        @SerializedName("Password")
        private String password;

        @Expose
        @SerializedName("Key")
        private String key;

        @Expose
        @SerializedName("Session-Id")
        private String sessionId;

        /**
         * Origin defaults to the https origin of the host; ws endpoints that need another one set it later.
         */
        public final void applyDefaults() {
            this.origin = "https://" + host;
        }
    }
}
