/*
 * Listening inbound shared by socks and http. The subclass fixes the protocol, Lombok setters fill
 * the rest, and toString includes the base fields.
 */
package inbound;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A listening proxy inbound (socks or http): address, port and optional username and password.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ProxyInbound extends Inbound {
    /**
     * Kept in Java as listen but written to JSON as "address".
     */
    @Expose
    @SerializedName("address")
    private String listen;

    @Expose
    @SerializedName("port")
    private int port;

    /**
     * Final and created here, so it is never null and has no setter; fill it through getAuth() and
     * its setters. An unset username or password stays null.
     */
    @Expose
    @SerializedName("settings")
    private final Auth auth = new Auth();

    protected ProxyInbound(String protocol) {
        super(protocol);
    }

    @Getter
    @Setter
    @ToString
    public static final class Auth {
        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("password")
        private String password;
    }
}
