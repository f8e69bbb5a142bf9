/*
 * Picks the DNS-over-HTTPS server to use. A stored preference of the form "url,name" is parsed
 * into a new DohServer. The default value "brividex" instead picks one server at random from the
 * list in the server-supplied DNS settings.
 */
package app.config;

import android.text.TextUtils;

import java.net.URI;

import org.brividex.android.MainApplication;

import dns.DohServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DohConfigLoader {

  public static final Logger logger = LoggerFactory.getLogger(DohConfigLoader.class);

  public static DohServer loadDohConfig() {
    var url = AppPreferences.prefs.getString("doh_servers_preference", "brividex");
    DohServer dohServer;
    if (!url.equals("brividex")) {
      dohServer = new DohServer();
      // The limit of 2 splits only at the first comma, so the name after it may itself contain
      // commas.
      var split = url.split(",", 2);
      dohServer.setName(split[1]);
      var uri = URI.create(split[0]);
      dohServer.setHost(uri.getHost());
      dohServer.setPort(uri.getPort());
      var path = uri.getPath();
      if (path.startsWith("/")) {
        path = path.substring(1);
      }
      if (TextUtils.isEmpty(path)) {
        path = "/";
      }
      dohServer.setPath(path);
    } else {
      var list = MainApplication.serverConfig.getDnsSettings().getDohServers();
      dohServer = list.get(AppUtils.random.nextInt(list.size()));
    }
    logger.debug("generated doh config: {}", dohServer.toString());
    return dohServer;
  }
}
