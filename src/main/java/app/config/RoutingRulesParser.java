/*
 * Validates a semicolon-separated list of "matcher:target" rules and reports through a
 * RoutingCallback. All newlines and spaces are stripped first. The first bad rule gets a single
 * onError and ends parsing. Otherwise an optional onWarning precedes onRules with the accepted
 * rules. When the ads feature is enabled, there is no subscription and the tag is "drop_out",
 * listed ad-blocking rules are dropped with that warning.
 */
package app.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.brividex.android.MainApplication;
import org.brividex.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.support2.InputValidator;

public final class RoutingRulesParser {

  public static final Logger logger = LoggerFactory.getLogger(RoutingRulesParser.class);

  public static void parseRoutingRules(
      String rawRules, String outboundTag, RoutingCallback callback) {
    var adsKeywords =
        new ArrayList<>(Arrays.asList("admob", "doubleclick"));
    var adsDomains =
        new ArrayList<>(Arrays.asList("doubleclick.com", "doubleclick.net", "admob.com"));
    var adsSites =
        new ArrayList<>(
            Arrays.asList(
                "category-ads",
                "category-ads-all",
                "adcolony-ads",
                "amazon-ads",
                "applovin-ads",
                "flurry-ads",
                "google-ads",
                "mopub-ads",
                "unity-ads"));
    var availableNetworks = new ArrayList<>(Arrays.asList("tcp", "udp"));
    var processedRules = rawRules;
    // This runs before whitespace is stripped, so input of only spaces passes, becomes "", splits
    // to [""] and ends in onRules with an empty set.
    if (TextUtils.isEmpty(processedRules)) {
      callback.onError(AppUtils.getString(R.string.error_empty_rules));
      return;
    }
    while (processedRules.contains("\n")) {
      processedRules = processedRules.replace("\n", "");
    }
    while (processedRules.contains(" ")) {
      processedRules = processedRules.replace(" ", "");
    }
    var allowedMatchers =
        new ArrayList<>(Arrays.asList("ip", "domain", "suffix", "keyword", "geoip", "site", "iran",
            "network"));
    // A set, so a rule repeated in the input appears once in the result and order is not kept.
    var resultRules = new HashSet<String>();
    var rules = processedRules.split(";");
    var adsBlocked = false;
    for (var rule : rules) {
      if (TextUtils.isEmpty(rule)) {
        continue;
      }
      // The limit of 2 keeps colons inside the target, so "ip:::1" splits into "ip" and "::1".
      var ruleParts = rule.split(":", 2);
      // The matcher is checked before the part count, so "foo" reports an invalid matcher and
      // "domain" alone reports a syntax error.
      if (!allowedMatchers.contains(ruleParts[0])) {
        callback.onError(
            AppUtils.getFormattedString(
                R.string.routing_error_invalid_matcher_formatted, ruleParts[0])
        );
        return;
      }
      if (ruleParts.length < 2) {
        callback.onError(
            AppUtils.getFormattedString(
                R.string.routing_error_rule_syntax_formatted, ruleParts[0])
        );
        return;
      }
      if (TextUtils.isEmpty(ruleParts[1])) {
        callback.onError(AppUtils.getString(R.string.routing_error_target_empty));
        return;
      }

      if (ruleParts[0].equals("ip") && !InputValidator.isValidIp(ruleParts[1])) {
        callback.onError(AppUtils.getString(R.string.routing_error_invalid_ip));
        return;
      }

      if (ruleParts[0].equals("network") && !availableNetworks.contains(ruleParts[1])) {
        callback.onError(
            AppUtils.getFormattedString(
                R.string.routing_error_invalid_network_type_formatted, ruleParts[1])
        );
        return;
      }

      if (!MainApplication.serverConfig.getAdsSettings().isEnabled()
          || MainApplication.hasSubscription
          || !outboundTag.equals("drop_out")) { // no restriction applies, just add the rule
        resultRules.add(ruleParts[0] + ":" + ruleParts[1]);
      } else { // without a subscription, rules that block ads are dropped
        // decide about rules that block ads
        logger.info("user did not have VIP subscribe!");
        // Only exact targets match: "domain:doubleclick.net" is dropped, but
        // "domain:ads.doubleclick.net" is kept.
        if (ruleParts[0].equals("site") && adsSites.contains(ruleParts[1])) {
          logger.debug("user want to block site:{}", ruleParts[1]);
          adsBlocked = true;
        } else if (ruleParts[0].equals("keyword")
            && adsKeywords.contains(ruleParts[1])) {
          logger.debug("user want to block keyword:{}", ruleParts[1]);
          adsBlocked = true;
        } else if ((ruleParts[0].equals("suffix") || ruleParts[0].equals("domain"))
            && adsDomains.contains(
                ruleParts[1])) {
          logger.debug("user want to block {}:{}", ruleParts[0], ruleParts[1]);
          adsBlocked = true;
        } else {
          resultRules.add(ruleParts[0] + ":" + ruleParts[1]);
        }
      }
    }

    // A single warning is sent however many rules were dropped, and it always comes before
    // onRules.
    if (adsBlocked) {
      callback.onWarning(AppUtils.getString(R.string.routing_warning_ads_rules));
    }

    callback.onRules(resultRules);
  }

  public interface RoutingCallback {
    void onError(String error);

    void onWarning(String warning);

    void onRules(HashSet rules);
  }
}
