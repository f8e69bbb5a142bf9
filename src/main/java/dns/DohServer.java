/*
 * Gson model for one DoH server. Lombok @Data generates its getters, setters, equals, hashCode and
 * toString over all four fields.
 */
package dns;

import lombok.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One DoH server: an entry of dns_settings.doh_servers, or parsed from "https://host:port/path,Name".
 */
@Data
public final class DohServer {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("host")
    private String host;

    /**
     * A JSON entry without "port" leaves this at 0, because Gson only sets the fields present in
     * the input.
     */
    @Expose
    @SerializedName("port")
    private int port;

    @Expose
    @SerializedName("path")
    private String path;
}
