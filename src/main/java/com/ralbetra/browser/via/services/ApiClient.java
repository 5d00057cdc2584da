package com.ralbetra.browser.via.services;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazonaws.ClientConfiguration;
import com.ralbetra.browser.network.BackendSetting;
import com.ralbetra.browser.via.models.UploadInfoModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the via screens' data to the backend with OkHttp. The model's URL goes through
 * BackendSetting, so the "backend_url" setting can point it at another server.
 */
public class ApiClient {

    /** Client settings of the Cognito user pool that LoginActivity signs in with. */
    public static final ClientConfiguration clientConfiguration = new ClientConfiguration();

    private static final ApiClient instance = new ApiClient();

    private final OkHttpClient client = new OkHttpClient();

    public interface Action {
        void run(ApiClient client, UploadInfoModel model);
    }

    public interface ResponseCallback {
        void onResponse(Response response);
    }

    public static void enqueue(UploadInfoModel model, Action action) {
        action.run(instance, model);
    }

    /**
     * Posts the body as the model's data format ("json": application/json). The callback gets the
     * answer on OkHttp's thread; when no answer comes it is not called.
     */
    public void post(UploadInfoModel model, ResponseCallback responseCallback, String body) {
        Request request = new Request.Builder()
                .url(BackendSetting.url(model.getContext(), model.getUrl()))
                .post(RequestBody.create(body, MediaType.get("application/" + model.getDataFormat())))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("ApiClient", "post " + model.getUrl() + " failed", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (Response answer = response) {
                    responseCallback.onResponse(answer);
                }
            }
        });
    }
}
