/*
 * Sends a fitness configuration to the server asynchronously and reports the outcome through a
 * listener. The method checks its input, copies the shared custom headers, adds the auth token and
 * session id from PreferenceManager, and enqueues the call. The callback sends 2xx responses to
 * onSuccess, and both other status codes and transport failures to onError.
 */
package com.renvaria.coveaccess.fitness.config;

import com.renvaria.coveaccess.ApiException;
import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.fitness.config.models.requestmodel.FitnessConfigRequest;
import com.renvaria.coveaccess.fitness.config.models.responsemodel.FitnessConfigResponse;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.prefs.PreferenceManager;
import com.renvaria.coveaccess.utils.CoveUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FitnessConfigApi {

    public static void saveFitnessConfigData(
            FitnessConfigRequest fitnessConfigRequest,
            CoveApiListener<FitnessConfigResponse, CoveApiErrorModel> serverResponse
    ) {
        // A null request throws on the caller's thread before any network work, so the listener is
        // never invoked.
        if (fitnessConfigRequest == null)
            throw new ApiException("Incorrect parameters!");

        // Copying into a new map keeps the two puts below from altering the map returned by
        // getCustomHeaders.
        HashMap<String, String> headers = new HashMap<>(CoveApi.getCustomHeaders());
        headers.put("x-clove-auth-token", PreferenceManager.getInstance().getAuthToken());
        headers.put("x-clove-session-id", PreferenceManager.getInstance().getSessionId());

        Call<FitnessConfigResponse> call = CoveApi.getService().saveFitnessConfigData(
                headers,
                fitnessConfigRequest
        );

        call.enqueue(new Callback<FitnessConfigResponse>() {
            @Override
            public void onResponse(Call<FitnessConfigResponse> call, Response<FitnessConfigResponse> response) {
                // isSuccessful covers codes 200 to 299. A null body, as with a 204, is passed on
                // unchanged.
                if (response.isSuccessful()) {
                    serverResponse.onSuccess(response.body());
                } else {
                    // For example, a 401 produces a CoveApiErrorModel holding CoveUtil's message
                    // for 401 and the code 401. The response's error body is not read.
                    int statusCode = response.code();
                    CoveApiErrorModel errorModel = new CoveApiErrorModel(CoveUtil.getErrorMessage(statusCode), statusCode);
                    serverResponse.onError(errorModel);
                }
            }


            @Override
            public void onFailure(Call<FitnessConfigResponse> call, Throwable t) {
                // Reached for I/O errors, timeouts or conversion failures, where no HTTP status
                // exists.
                serverResponse.onError(CoveUtil.buildErrorObject(t));
            }
        });
    }
}
