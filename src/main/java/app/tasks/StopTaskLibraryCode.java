/*
 * case1 saves a queue's items to shared preferences under the queue's key, as one string with the
 * separator after every item; case0 only reads a database from the target.
 */
package app.tasks;

import android.content.SharedPreferences;
import app.service2.SharedPreferencesQueue;

/**
 * Library code that R8 merged into StopTask
 * (Room query interceptor, Firebase Messaging shared-preferences queue);
 * kept out of the build: it does not compile against the public library API.
 */
final class StopTaskLibraryCode {
    void case0() {
        switch (this.kind) {
            case 0:
                QueryInterceptorDatabase database = (QueryInterceptorDatabase)this.target;
                throw null;
        }
    }

    void case1() {
        switch (this.kind) {
            case 1:
                // Any other kind leaves the switch without writing.
                SharedPreferencesQueue o = (SharedPreferencesQueue)this.target;
                // Holding the items lock keeps the collection from changing while it is serialised
                // and written.
                synchronized(o.items) {
                    // The editor is taken inside the lock, so the whole read and write happen as
                    // one step for other code that locks the same items.
                    SharedPreferences.Editor editor = o.preferences.edit();
                    String key = o.key;
                    // Every item, including the last one, is followed by the separator. For
                    // example, items a and b with "," give "a,b,". No items give "".
                    StringBuilder builder = new StringBuilder();
                    // The iteration order of o.items becomes the order of the items in the stored
                    // string.
                    for (String item : o.items) {
                        builder.append(item);
                        builder.append(o.separator);
                    }
                    // commit writes synchronously on this thread while the lock is still held.
                    editor.putString(key, builder.toString()).commit();
                }

                return;
        }
    }
}
