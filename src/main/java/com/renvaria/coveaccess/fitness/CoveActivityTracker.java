/*
 * Builds the headers for one activity upload, starts the call and turns its outcome into one
 * listener call. The fixed SDK headers are copied and extended with the stored auth token and
 * session id. Retrofit then runs the call asynchronously and passes both callbacks to the executor
 * that initCoveApi set up.
 */
package com.renvaria.coveaccess.fitness;

import com.renvaria.coveaccess.ApiException;
import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.fitness.model.ActivityData;
import com.renvaria.coveaccess.fitness.model.ActivityRes;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.prefs.PreferenceManager;
import com.renvaria.coveaccess.utils.CoveUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts the watch's activity records to fitness/log. Results reach the listener asynchronously.
 */
public final class CoveActivityTracker {

    public static void postActivityDataToServer(
            ActivityData activityData,
            final CoveApiListener<ActivityRes, CoveApiErrorModel> serverResponse
    ) {
        // Checked before any header or service lookup, so bad data throws even before initCoveApi
        // has run.
        if (activityData == null)
            throw new ApiException("Incorrect parameters!");

        // Copied because getCustomHeaders returns a read-only map; putting into it directly would
        // throw.
        HashMap<String, String> headers = new HashMap<>(CoveApi.getCustomHeaders());
        headers.put("x-clove-auth-token", PreferenceManager.getInstance().getAuthToken());
        headers.put("x-clove-session-id", PreferenceManager.getInstance().getSessionId());

        Call<ActivityRes> call = CoveApi.getService().postActivityDataToServer(
                headers,
                activityData
        );

        call.enqueue(new Callback<ActivityRes>() {
            @Override
            public void onResponse(Call<ActivityRes> call, Response<ActivityRes> response) {
                if (response.isSuccessful()) {
                    serverResponse.onSuccess(response.body());
                } else {
                    // A non-2xx reply, for example 401, becomes an error model holding the status
                    // code and CoveUtil.getErrorMessage's text for it; the body is not read.
                    int statusCode = response.code();
                    CoveApiErrorModel errorModel = new CoveApiErrorModel(CoveUtil.getErrorMessage(statusCode), statusCode);
                    serverResponse.onError(errorModel);
                }
            }

            @Override
            public void onFailure(Call<ActivityRes> call, Throwable t) {
                // Network failures and replies that cannot be converted to ActivityRes arrive here
                // instead of onResponse.
                serverResponse.onError(CoveUtil.buildErrorObject(t));
            }
        });
    }
}
