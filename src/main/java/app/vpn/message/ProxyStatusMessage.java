/*
 * A Gson data holder. Status and error text are fixed by the constructor, while the two ports
 * start at 0 and are filled by setters afterwards. Each field is serialized under the name in its
 * SerializedName annotation.
 */
package app.vpn.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The proxy service's status as sent to the main screen (JSON in "_data"). The ports are set only
 * for STATUS_RUNNING and START_SUCCESS.
 */
public final class ProxyStatusMessage {
    public enum ProxyStatus {
        STATUS_RUNNING,
        START_SUCCESS,
        START_FAILED,
        CONNECTING,
        STATUS_NOT_RUNNING,
        DISCONNECTING,
        STOP_SUCCESS
    }

    @SerializedName("status")
    @Expose private ProxyStatus status;
    @SerializedName("error_message")
    @Expose private String errorMessage;
    @SerializedName("http_port")
    @Expose private int httpPort;
    @SerializedName("socks_port")
    @Expose private int socksPort;

    public ProxyStatusMessage(ProxyStatus status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public final ProxyStatus getStatus() {
        return this.status;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final int getHttpPort() {
        return this.httpPort;
    }

    public final void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public final int getSocksPort() {
        return this.socksPort;
    }

    public final void setSocksPort(int socksPort) {
        this.socksPort = socksPort;
    }
}
