/*
 * Receives push messages, decrypts their "data" field through the native decrypt call and parses
 * the result as a DecryptedModel. On success, the model's data is handed to FirebaseHandleWorker
 * through WorkManager, so the real handling runs outside the messaging callback. On failure, the
 * error details are logged and sent as an analytics event.
 */
package org.brividex.android.services;

import app.model.DecryptedModel;

import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brividex.android.MainApplication;
import org.brividex.android.others.MainNative;
import org.brividex.android.worker.FirebaseHandleWorker;

public class FCMService extends FirebaseMessagingService {

    public static final Logger logger = LoggerFactory.getLogger(FCMService.class);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        logger.debug("new message received from: {}", message.getFrom());

        // Messages with an empty data map, for example notification-only ones, skip all
        // processing.
        if (message.getData().size() > 0) {
            logger.debug("message payload: {}", message.getData());

            String encryptedMessage = message.getData().getOrDefault("data", null);
            String decryptedMessage =
                    MainNative.decrypt(encryptedMessage, "DECRYPT_KEY_PLACEHOLDER", "DECRYPT_IV_PLACEHOLDER");

            // The native result is JSON; its success flag decides between scheduling work and
            // reporting the failure.
            DecryptedModel decryptedModel = MainApplication.jsonMapper.fromJson(decryptedMessage, DecryptedModel.class);
            if (decryptedModel.isSuccess()) {
                // getData() is turned into text with toString, so the worker receives that string
                // form rather than the object itself.
                Data inputData = new Data.Builder().putString("data", decryptedModel.getData().toString()).build();

                OneTimeWorkRequest firebaseWork = new OneTimeWorkRequest.Builder(FirebaseHandleWorker.class)
                        .setInputData(inputData).build();

                // A one-time request with no constraints, so WorkManager may run it as soon as it
                // is scheduled.
                WorkManager.getInstance(this).enqueue(Collections.singletonList(firebaseWork));
                logger.info("enqueued firebase worker...");
            } else {
                logger.warn("failed to decrypt data, error message: {}", decryptedModel.getErrorMessage());

                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("error_message", decryptedModel.getErrorMessage());

                // error_message is always put, but the optional raw error and signature are added
                // only when non-empty, so the event carries one to three parameters.
                if (!TextUtils.isEmpty(decryptedModel.getErrorRaw())) {
                    eventParams.put("error_raw", decryptedModel.getErrorRaw());
                }

                if (!TextUtils.isEmpty(decryptedModel.getSignature())) {
                    eventParams.put("signature", decryptedModel.getSignature());
                }

                MainApplication.logFirebaseEvent("fcm_decryption_failed", eventParams);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing here stores it or sends it anywhere.
        logger.debug("new fcm token: {}", token);
    }
}
