/*
 * A Gson data holder with a status and an optional error text, both fixed by the constructor and
 * read by getters; it carries no ports.
 */
package app.vpn.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The VPN service's status as sent to the main screen (JSON in "_data").
 */
public final class VpnStatusMessage {
    /**
     * Each status is written by its constant name, so renaming a constant changes the JSON that
     * receivers must read.
     */
    public enum VpnStatus {
        STATUS_NOT_RUNNING,
        CONNECTING,
        DISCONNECTING,
        NEED_PREPARE,
        START_SUCCESS,
        START_FAILED,
        STOP_SUCCESS,
        STATUS_RUNNING
    }

    @SerializedName("status")
    @Expose private VpnStatus status;
    @SerializedName("error_message")
    @Expose private String errorMessage;

    public VpnStatusMessage(VpnStatus status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public final VpnStatus getStatus() {
        return this.status;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
