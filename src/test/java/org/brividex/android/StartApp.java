/*
 * Starts the app once under Robolectric against a local backend stub and saves a PNG of each
 * screen it reaches. startBackend runs before the test and publishes the stub's address through
 * the backend.url system property. The test builds the launcher activity, then follows at most
 * three activity starts. Each screen is saved before the walk moves on, and a terms accept button
 * is clicked when a screen has one. If the walk ends on MainActivity, its drawer is opened for a
 * last capture.
 */
package org.brividex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.brividex.android.activities.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start command (README): starts the app as Android does, the Application from the manifest, then the
 * launcher activity, follows the screens a first start reaches and saves each one as a PNG under target/screens.
 * Run it alone: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Shared by the static lifecycle methods: started once before the class's tests and closed
     * after all of them.
     */
    private static BackendServer backend;
    private static final File SCREENS = new File("target/screens");

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system pick a free port; url() then carries the chosen one.
        backend = BackendServer.start(new File("stubs/backend/data"), 0);
        System.setProperty("backend.url", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        // Carries the same action, category and component a launcher uses, so MainActivity
        // receives a launcher intent rather than a bare one.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("org.brividex.android", MainActivity.class.getName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Activity screen = main;
        // At most three hops, numbered 1 to 3 in the file names; the loop ends early when a screen
        // starts no further activity.
        for (int i = 1; i <= 3; i++) {
            settle();
            save(screen, i + "-" + screen.getClass().getSimpleName());
            // The intent the current screen last started, or null when it started none, which
            // makes it the last screen.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            // A screen with a terms accept button is saved again as the "b" file, e.g. 1b-...,
            // then accepted so it can start the next screen.
            View accept = screen.findViewById(R.id.terms_accept_btn);
            if (accept != null) {
                settle();
                save(screen, i + "b-" + screen.getClass().getSimpleName());
                accept.performClick();
            }
        }
        if (screen instanceof MainActivity) {
            ((DrawerLayout) screen.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
            settle();
            save(screen, "4-MainActivity-drawer");
        }
    }

    /**
     * Ten rounds of running the main looper's pending work with a real 100 ms sleep between them,
     * about one second in all, so results posted from other threads get handled.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out width and height, which follow the
        // w360dp-h640dp-xhdpi qualifiers at two pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
