/*
 * Tun inbound whose protocol is fixed to "tun". The only settable data is the descriptor inside
 * settings, reached through getSettings(), since the outer class has getters only.
 */
package inbound;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The tun inbound: leaf reads packets from the descriptor given in its settings.
 */
@Getter
@ToString(callSuper = true)
public final class TunInbound extends Inbound {
    @Expose
    @SerializedName("settings")
    private final TunSettings settings = new TunSettings();

    public TunInbound() {
        super("tun");
    }

    @Getter
    @Setter
    @ToString
    public static final class TunSettings {
        /**
         * Stays 0 until set through the nested setter.
         */
        @Expose
        @SerializedName("fd")
        private int fd;
    }
}
