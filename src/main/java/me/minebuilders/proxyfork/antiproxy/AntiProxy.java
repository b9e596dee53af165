/*
 * On each reload, copies the anti-VPN switch from the current config into enabled and, when it is
 * on, logs which of the three lookup services are on and how many ASNs and countries are blocked,
 * taken from the list sizes.
 */
package me.minebuilders.proxyfork.antiproxy;

import unnamed.Reloadable;
import unnamed.XCord;
import unnamed.XCordConfig;

/**
 * Takes the login.anti-vpn settings. No outside look-up is made here.
 */
public class AntiProxy implements Reloadable {

    private boolean enabled = false;

    @Override
    public void reload() {
        XCordConfig config = XCord.getConfig();
        enabled = config.isAntiVpnEnabled();
        if (enabled) {
            XCord.log("Anti-VPN is enabled: proxycheckerio-api %s, iphub-api %s, blackbox-api %s, %d blocked ASNs, %d blocked countries",
                    config.isProxyCheckerIoEnabled() ? "on" : "off", config.isIpHubEnabled() ? "on" : "off",
                    config.isBlackboxApiEnabled() ? "on" : "off", config.getBlockedAsns().size(), config.getBlockedCountries().size());
        }
    }
}
