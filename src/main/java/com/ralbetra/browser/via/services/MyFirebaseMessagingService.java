/*
 * Handles Firebase Cloud Messaging callbacks and uploads this device's registration token to the
 * account service. A token reaches uploadDeviceInfo in one of two ways: through onNewToken, which
 * requires a saved user email, or through onTokenTaskComplete, which requires only a successful
 * instance-id task. The upload serializes DeviceInfo to JSON, posts it through ApiClient, and
 * records in default shared preferences whether the server accepted it.
 */
package com.ralbetra.browser.via.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ralbetra.browser.via.models.DeviceInfo;
import com.ralbetra.browser.via.models.UploadInfoModel;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Context context;
    private SharedPreferences preferences;

    public MyFirebaseMessagingService() {
    }

    /**
     * Only this factory sets context and preferences. An instance built by the no-argument
     * constructor keeps both null, so onNewToken does nothing.
     */
    public static MyFirebaseMessagingService create(Context context) {
        return new MyFirebaseMessagingService(context);
    }

    private MyFirebaseMessagingService(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onNewToken(String token) {
        // Uploads only for a signed-in user, meaning a non-empty user_email; a missing or empty
        // email leaves the new token unsent.
        if (context != null) {
            String email = preferences.getString("user_email", "");
            if (!TextUtils.isEmpty(email)) {
                uploadDeviceInfo(token);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        remoteMessage.getFrom();
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder("Message data payload: ").append(remoteMessage.getData()).toString();
        }
        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getTitle();
            remoteMessage.getNotification().getBody();
            remoteMessage.getNotification().getTitle();
        }
    }

    /**
     * Needs an instance from create, because the upload reads context and preferences; an
     * unsuccessful task is dropped without retry or error.
     */
    public void onTokenTaskComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            return;
        }

        InstanceIdResult result = task.getResult();
        String token = result.getToken();
        uploadDeviceInfo(token);
    }

    private void uploadDeviceInfo(String token) {
        DeviceInfo deviceInfo = new DeviceInfo(context, token);
        String body = new Gson().toJson(deviceInfo, DeviceInfo.class);

        UploadInfoModel uploadInfo = new UploadInfoModel
                .Builder("https://api.browser-service.example/account/deviceInfo", context).build();
        // The response callback stores response.isSuccessful() under
        // is_firebase_instance_id_saved, so a rejected upload overwrites an earlier true with
        // false.
        ApiClient.enqueue(uploadInfo, (client, model) -> client.post(model, response -> preferences.edit().putBoolean("is_firebase_instance_id_saved", response.isSuccessful()).apply(), body));
    }
}
