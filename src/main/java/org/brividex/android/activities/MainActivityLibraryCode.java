/*
 * Starts ads SDK initialization for the main activity so that only the first caller does the work.
 * A first lock decides whether the listener is queued, answered at once, or starts the run. A
 * second lock covers the setup and the choice of where the final step runs.
 */
package org.brividex.android.activities;

import a5.r2_2;
import a5.r_2;
import a5.s2_2;
import a5.t2_2;
import a5.u2_2;
import android.os.RemoteException;
import app.callbacks.AdInitListener;
import com.google.android.gms.internal.ads.fl;
import com.google.android.gms.internal.ads.ot;
import com.google.android.gms.internal.ads.q20;
import com.google.android.gms.internal.ads.vj;
import com.google.android.gms.internal.ads.y20;

/**
 * Library code that R8 merged into MainActivity
 * (Google Mobile Ads SDK: MobileAds.initialize internals (MobileAdsSettingManager));
 * kept out of the build: it does not compile against the public library API.
 */
final class MainActivityLibraryCode {
    static void mobileAdsInitialize(MainActivity act, AdInitListener callback) {
                // Every call works on the object returned by u2_2.b().
                u2_2 b = u2_2.b();
                
                // initialization only continues when this call is the first one to start it
                initialization: {
                    // If b.c is already set, the callback only joins b.b. If b.d is set, b.a()
                    // runs and the callback is called at once. Otherwise this call sets b.c and
                    // goes on under the b.e lock.
                    synchronized (b.a) {
                        if (b.c) {
                            b.b.add(callback);
                            break initialization;
                        }
                        if (b.d) {
                            b.a();

                            callback.a();
                            break initialization;
                        }
                        // Set while the first lock is held, so a concurrent caller that takes the
                        // lock next sees it and only queues its listener.
                        b.c = true;

                        b.b.add(callback);
                    }
                    
                    // Entered only after the first lock is released, so callers arriving meanwhile
                    // stop in the first block.
                    synchronized (b.e) {
                        try {
                            b.e(act);

                            b.f.v2(new t2_2(b));
                            b.f.Q2(new ot());
                        } catch (RemoteException e) {
                            y20.h("MobileAdsSettingManager initialization failed", e);
                        }
                        
                        vj.b(act);
                        
                        // Two flags choose between the executors q20.a and q20.b. When neither
                        // applies, b.d(act) runs on the calling thread.
                        if (((Boolean) fl.a.d()).booleanValue() && ((Boolean) r_2.d.c.b(vj.F8)).booleanValue()) {
                            y20.b("Initializing on bg thread");

                            q20.a.execute(new r2_2(b, act));
                        } else if (((Boolean) fl.b.d()).booleanValue() && ((Boolean) r_2.d.c.b(vj.F8)).booleanValue()) {
                            q20.b.execute(new s2_2(b, act));
                        } else {
                            y20.b("Initializing on calling thread");

                            // Here the caller is the main activity, so mobileAdsInitialize returns
                            // only after this step.
                            b.d(act);
                        }
                    }
                }
    }
}
