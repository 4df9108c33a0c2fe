package com.renvaria.coveaccess;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bratedex.reflexwav.R;
import com.renvaria.coveaccess.prefs.PreferenceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point of the account SDK. initCoveApi must run once (Application.onCreate) before any
 * other call: it reads the server's base URL from the resource cove_base_url and opens the
 * preferences that keep the session and the user id.
 */
public final class CoveApi {

    private static CoveApiService service;
    private static Map<String, String> customHeaders;

    public static void initCoveApi(Application application) {
        PreferenceManager.init(application);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-app-id", application.getPackageName());
        headers.put("x-clove-platform", "android");
        customHeaders = Collections.unmodifiableMap(headers);

        // Replies are delivered on the main thread, as the screens update views from the listener.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getString(R.string.cove_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        service = retrofit.create(CoveApiService.class);
    }

    public static CoveApiService getService() {
        if (service == null)
            throw new ApiException("CoveApi.initCoveApi was not called!");
        return service;
    }

    /**
     * Headers sent with every call. The map is read-only; callers copy it before adding the
     * session headers.
     */
    public static Map<String, String> getCustomHeaders() {
        if (customHeaders == null)
            throw new ApiException("CoveApi.initCoveApi was not called!");
        return customHeaders;
    }
}
