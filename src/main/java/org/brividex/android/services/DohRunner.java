package org.brividex.android.services;

import dns.DohServer;

import org.brividex.android.others.MainNative;

import app.config.AppPreferences;

/**
 * The DoH thread of a service: runs the local DoH listener on the service's dnsPort until
 * MainNative.stopDoh(). Kind 1 is ProxyService, kind 2 MainService; the service's dnsRunning
 * flag is true while startDoh blocks.
 */
public final class DohRunner implements Runnable {
    public final Object service;
    public final int kind;
    public final DohServer dohServer;

    public DohRunner(Object service, int kind, DohServer dohServer) {
        this.service = service;
        this.kind = kind;
        this.dohServer = dohServer;
    }

    @Override
    public final void run() {
        ProxyService proxyService = kind == 1 ? (ProxyService) service : null;
        MainService mainService = kind == 1 ? null : (MainService) service;
        int dnsPort;
        if (proxyService != null) {
            proxyService.dnsRunning = true;
            dnsPort = proxyService.dnsPort;
        } else {
            mainService.dnsRunning = true;
            dnsPort = mainService.dnsPort;
        }

        boolean result = MainNative.startDoh(
                dohServer.getHost(), dohServer.getPort(),
                AppPreferences.prefs.getString("doh_listen_ip_preference", null), dnsPort,
                "", "", "", "",
                dohServer.getPath(), dohServer.getPort(), "",
                AppPreferences.prefs.getString("doh_log_level_preference", null),
                AppPreferences.prefs.getBoolean("ipv6_preferences", false));
        ProxyService.LOGGER.info("doh {} stopped; result: {}", dohServer.getName(), result);

        if (proxyService != null) {
            proxyService.dnsRunning = false;
        } else {
            mainService.dnsRunning = false;
        }
    }
}
