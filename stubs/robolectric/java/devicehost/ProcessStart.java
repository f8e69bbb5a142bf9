package devicehost;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's part of a process start that Robolectric leaves out, done between the Application's attach and its
 * onCreate as Android does: the application's process name (the package name), the install-time permissions, and
 * the manifest's androidx.startup InitializationProvider (WorkManager). Registered in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ProcessStart extends ShadowInstrumentation {
    @RealObject
    private Instrumentation instrumentation;

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        app.getApplicationInfo().processName = app.getPackageName();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        Robolectric.buildContentProvider(InitializationProvider.class)
                .create(app.getPackageName() + ".androidx-startup");
        // Runs the real method, which only calls app.onCreate(), so the steps above are done
        // before the Application's onCreate.
        reflector(InstrumentationReflector.class, instrumentation).callApplicationOnCreate(app);
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
