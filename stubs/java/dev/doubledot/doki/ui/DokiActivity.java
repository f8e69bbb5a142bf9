// Stand-in for Doki's DokiActivity (dev.doubledot.doki, not served): a plain screen telling the user
// to let the app run in the background. Only the members the app calls, under the library's names.
package dev.doubledot.doki.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class DokiActivity extends Activity {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Intent newIntent(Context context) {
            return new Intent(context, DokiActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        // Same text on every device; Doki's activity shows advice fetched for the phone's maker.
        text.setText("Some phone makers stop apps that run in the background.\n\n"
                + "To keep the connection on, open the system settings for this app and allow it to "
                + "run in the background without battery restrictions (\"Don't optimise\", "
                + "\"Allow background activity\", \"Auto-launch\").");
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(text);
        setContentView(scroll);
    }
}
