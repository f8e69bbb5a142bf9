package app.service;

import android.content.Context;
import android.content.Intent;

import org.brividex.android.MainApplication;

/**
 * The app's own messages between the screens and the services: a broadcast limited to this
 * package, with the code as int extra "_action" and the data, if any, as Gson JSON in "_data".
 */
public final class Messages {
    public static final String ACTION_TO_SERVICE = "org.brividex.android.message_service";
    public static final String ACTION_TO_ACTIVITY = "org.brividex.android.message_activity";

    private Messages() {
    }

    public static void sendToService(Context context, int code) {
        send(context, ACTION_TO_SERVICE, code, null);
    }

    public static void sendToActivity(Context context, int code, Object data) {
        send(context, ACTION_TO_ACTIVITY, code, data);
    }

    private static void send(Context context, String action, int code, Object data) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("_action", code);
        intent.putExtra("_data", data == null ? null : MainApplication.jsonMapper.toJson(data));
        context.sendBroadcast(intent);
    }
}
