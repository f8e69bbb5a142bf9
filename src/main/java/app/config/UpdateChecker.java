package app.config;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.AboutActivity;
import org.brividex.android.activities.AppUpdateActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import ui.DialogHelper;

/**
 * Decides from the server's update settings whether to open AppUpdateActivity and fills its extras
 * with the enabled targets, direct URL, version name and localized changes. On the about screen an
 * available update is always offered, otherwise a "latest version" toast is shown. Elsewhere it is
 * offered only when the force period is positive and the launch count is a multiple of it.
 */
public final class UpdateChecker {

  public static final Logger logger = LoggerFactory.getLogger(UpdateChecker.class);

  public static void showUpdateIfAvailable(Activity activity) {
    var settings = MainApplication.serverConfig.getUpdateSettings();
    // An update counts as available only when updates are enabled and the server's last version
    // code exceeds 4416.
    var available = settings.isEnabled() && settings.getLastVersionCode() > 4416;
    var force = settings.getForcePeriod() > 0;
    var isAboutScreen = activity instanceof AboutActivity;
    logger.debug("update; available: {}, force: {}, about: {}", available, force, isAboutScreen);

    if (available) {
      // On other screens a non-positive force period means never prompting.
      if (!isAboutScreen && !force) {
        logger.info("force updating is disabled from server");
        return;
      }

      // don't show update activity everytime user open the app!
      if (!isAboutScreen
          && (AppPreferences.prefs.getInt("app_launch_count_preference", 0)
              % settings.getForcePeriod() != 0)) {
        logger.debug("need show update activity every {} times.", settings.getForcePeriod());
        return;
      }

      // An empty target list stops here even on the about screen, where no toast is shown either.
      if (settings.getTargets().isEmpty()) {
        logger.warn("targets is empty!");
        return;
      }

      var intent = new Intent(activity, AppUpdateActivity.class);
      if (settings.getTargets().contains("google")) {
        intent.putExtra("is_google_enabled", true);
      }
      if (settings.getTargets().contains("direct")) {
        intent.putExtra("is_direct_enabled", true);
        // The "${arch}" placeholder in the URL is replaced with the device architecture.
        intent.putExtra("direct_url",
            settings.getDirectUrl().replace("${arch}", AppUtils.getArchitecture()));
      }
      intent.putExtra("last_version_name", settings.getLastVersionName());

      String changesText;
      // Codes match exactly, so any language not listed, such as "zh", falls to the English text
      // even though default is written first.
      switch (AppPreferences.getLanguage()) {
        default:
          changesText = settings.getRecentChanges().getEnglish();
          break;
        case "fa":
          changesText = settings.getRecentChanges().getPersian();
          break;
        case "ru":
          changesText = settings.getRecentChanges().getRussian();
          break;
        case "zh-CN":
          changesText = settings.getRecentChanges().getSimplifiedChinese();
          break;
        case "fr":
          changesText = settings.getRecentChanges().getFrench();
          break;
        case "zh-TW":
          changesText = settings.getRecentChanges().getTraditionalChinese();
          break;
      }

      intent.putExtra("recent_changes", changesText);
      activity.startActivity(intent);
      logger.info("starting update activity...");
    } else {
      logger.info("update not available");
      if (isAboutScreen) {
        DialogHelper.success(activity, AppUtils.getString(R.string.app_update_info_latest_version),
            Toast.LENGTH_LONG).show();
      }
    }
  }
}
