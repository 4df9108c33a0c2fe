/*
 * Wraps the Retrofit service from CoveApi in static calls. Each call checks its input, sends a
 * JSON part built from the request object plus an optional photo part, and turns the reply into a
 * small result for a CoveApiListener through the shared ServerCallback. PreferenceManager holds
 * the state they share: verifyPhoneNumber stores the session before its second request, later
 * calls put that session in their headers, the registrations store the user id, and updateUser
 * reads it. So verification comes first, and a registration must succeed before updateUser sends
 * anything.
 */
package com.renvaria.coveaccess.onboarding;

import com.google.gson.Gson;
import com.renvaria.coveaccess.ApiException;
import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.model.server.SGetUserByNumberModel;
import com.renvaria.coveaccess.model.server.SPhoneNumberVerificationModel;
import com.renvaria.coveaccess.model.server.SRegisterNewUserModel;
import com.renvaria.coveaccess.model.server.SRegisterReturningUserModel;
import com.renvaria.coveaccess.model.server.SRemoteConfigRes;
import com.renvaria.coveaccess.model.server.SUpdateUserModel;
import com.renvaria.coveaccess.model.server.SUserModel;
import com.renvaria.coveaccess.onboarding.model.RegisterExistingUserReq;
import com.renvaria.coveaccess.onboarding.model.RegisterExistingUserRes;
import com.renvaria.coveaccess.onboarding.model.RegisterNewUserReq;
import com.renvaria.coveaccess.onboarding.model.RegisterNewUserRes;
import com.renvaria.coveaccess.onboarding.model.UpdateUserReq;
import com.renvaria.coveaccess.onboarding.model.UpdateUserRes;
import com.renvaria.coveaccess.onboarding.model.UserByPhoneNumberRes;
import com.renvaria.coveaccess.prefs.PreferenceManager;
import com.renvaria.coveaccess.utils.CoveUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Phone verification, user lookup, registration and profile update. Verification starts a new
 * session (GET app/remote/config); the other calls send that session. A successful registration
 * saves the user id that updateUser sends. As in FitnessConfigApi, a null request throws and every
 * other outcome reaches the listener.
 */
public final class CoveOnboarding {

    /**
     * Gets a new session, then asks the server to text an OTP to phoneNumber. onSuccess receives
     * the OTP that the server returns with its reply.
     */
    public static void verifyPhoneNumber(final String phoneNumber, final CoveApiListener<String, CoveApiErrorModel> serverResponse) {
        // Throws on the caller's thread before any request is made; an empty number is not
        // rejected here.
        if (phoneNumber == null)
            throw new ApiException("Incorrect parameters!");

        // Only the custom headers go on this request, because it is the one that creates the
        // session; the copy gives this call a map of its own.
        Call<SRemoteConfigRes> call = CoveApi.getService().getSessionDetails(new HashMap<>(CoveApi.getCustomHeaders()));
        call.enqueue(new ServerCallback<SRemoteConfigRes>(serverResponse) {
            @Override
            void onBody(SRemoteConfigRes body) {
                // Stored before the OTP request is built, because sessionHeaders reads the token
                // and id back from preferences; setSession commits synchronously, so the next line
                // already sees them.
                PreferenceManager.getInstance().setSession(body.getAuthToken(), body.getSessionId());

                // Chained inside the first callback, so the OTP request starts only after a
                // session has arrived. Both steps report to the same listener, so a failure in
                // either reaches onError, and onSuccess is called only by the inner step.
                CoveApi.getService().verifyPhoneNumber(sessionHeaders(), phoneNumber).enqueue(
                        new ServerCallback<SPhoneNumberVerificationModel>(serverResponse) {
                            @Override
                            void onBody(SPhoneNumberVerificationModel body) {
                                serverResponse.onSuccess(body.getOtp());
                            }
                        });
            }
        });
    }

    /**
     * onSuccess receives the registered user, or a new-user reply that carries only the number.
     */
    public static void getUserByPhoneNumber(final String phoneNumber, final CoveApiListener<UserByPhoneNumberRes, CoveApiErrorModel> serverResponse) {
        if (phoneNumber == null)
            throw new ApiException("Incorrect parameters!");

        // Sends the stored session, so a call made before verification goes out with an empty
        // token and session id.
        CoveApi.getService().getUserByPhoneNumber(sessionHeaders(), phoneNumber).enqueue(
                new ServerCallback<SGetUserByNumberModel>(serverResponse) {
                    @Override
                    void onBody(SGetUserByNumberModel body) {
                        SUserModel user = body.getData();
                        // A reply that says the user exists but carries no user is treated as a
                        // new number. For example, existingUser false gives id 0, null fields, and
                        // the number exactly as the caller passed it rather than as the server
                        // echoed it.
                        if (body.isExistingUser() && user != null) {
                            serverResponse.onSuccess(new UserByPhoneNumberRes(true, user.getId(), user.getName(),
                                    user.getMobileNumber(), user.getEmailId(), user.getBirthDate(), user.getGender(), user.getDpUrl()));
                        } else {
                            serverResponse.onSuccess(new UserByPhoneNumberRes(false, 0, null, phoneNumber, null, null, null, null));
                        }
                    }
                });
    }

    public static void registerNewUser(RegisterNewUserReq registerNewUserReq, final CoveApiListener<RegisterNewUserRes, CoveApiErrorModel> serverResponse) {
        if (registerNewUserReq == null)
            throw new ApiException("Incorrect parameters!");

        // Gson writes the whole request object but skips the transient dpFile, so the photo
        // travels only as the file part; null fields are left out of the JSON.
        CoveApi.getService().registerNewUser(sessionHeaders(), jsonPart(registerNewUserReq), filePart(registerNewUserReq.getDpFile())).enqueue(
                new ServerCallback<SRegisterNewUserModel>(serverResponse) {
                    @Override
                    void onBody(SRegisterNewUserModel body) {
                        // The id is saved only when the body code is 200 and a user is present,
                        // but the listener gets the code either way. An HTTP 200 reply whose body
                        // says 409 reaches onSuccess with code 409 and leaves the stored id
                        // unchanged.
                        if (body.getCode() == 200 && body.getData() != null)
                            PreferenceManager.getInstance().setUserId(String.valueOf(body.getData().getId()));
                        serverResponse.onSuccess(new RegisterNewUserRes(body.getCode()));
                    }
                });
    }

    public static void registerExistingUser(final RegisterExistingUserReq registerExistingUserReq, final CoveApiListener<RegisterExistingUserRes, CoveApiErrorModel> serverResponse) {
        // userId is checked as well because it becomes the path segment of the request.
        if (registerExistingUserReq == null || registerExistingUserReq.getUserId() == null)
            throw new ApiException("Incorrect parameters!");

        CoveApi.getService().registerExistingUser(sessionHeaders(), registerExistingUserReq.getUserId(),
                jsonPart(registerExistingUserReq), filePart(registerExistingUserReq.getDpFile())).enqueue(
                new ServerCallback<SRegisterReturningUserModel>(serverResponse) {
                    @Override
                    void onBody(SRegisterReturningUserModel body) {
                        // Saves the id taken from the request; the reply's data is not read here.
                        if (body.getCode() == 200)
                            PreferenceManager.getInstance().setUserId(registerExistingUserReq.getUserId());
                        serverResponse.onSuccess(new RegisterExistingUserRes(body.getCode()));
                    }
                });
    }

    /**
     * Updates the user that registration saved; with none saved, onError gets status 0.
     */
    public static void updateUser(UpdateUserReq updateUserReq, final CoveApiListener<UpdateUserRes, CoveApiErrorModel> serverResponse) {
        if (updateUserReq == null)
            throw new ApiException("Incorrect parameters!");

        // Read before any network work. With no registration saved, onError runs at once on the
        // caller's thread and nothing is sent.
        String userId = PreferenceManager.getInstance().getUserId();
        if (userId == null) {
            serverResponse.onError(new CoveApiErrorModel("User not registered", 0));
            return;
        }

        CoveApi.getService().updateUser(sessionHeaders(), userId, jsonPart(updateUserReq), filePart(updateUserReq.getDpFile())).enqueue(
                new ServerCallback<SUpdateUserModel>(serverResponse) {
                    @Override
                    void onBody(SUpdateUserModel body) {
                        serverResponse.onSuccess(new UpdateUserRes(body.getCode()));
                    }
                });
    }

    /**
     * Builds a fresh map on each call: the custom headers plus the stored session, which reads as
     * empty strings until verifyPhoneNumber has saved one.
     */
    private static HashMap<String, String> sessionHeaders() {
        HashMap<String, String> headers = new HashMap<>(CoveApi.getCustomHeaders());
        headers.put("x-clove-auth-token", PreferenceManager.getInstance().getAuthToken());
        headers.put("x-clove-session-id", PreferenceManager.getInstance().getSessionId());
        return headers;
    }

    private static RequestBody jsonPart(Object request) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(request));
    }

    /**
     * The file part is named "photo"; a missing file leaves the part out.
     */
    private static MultipartBody.Part filePart(File file) {
        // A path that is a directory or does not exist counts as missing.
        if (file == null || !file.isFile())
            return null;
        // The type comes only from the extension: "me.png" gives image/png, while a name with no
        // extension such as "photo" gives null and falls back to image/jpeg.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MultipartBody.Part.createFormData("photo", file.getName(),
                RequestBody.create(MediaType.parse(type == null ? "image/jpeg" : type), file));
    }

    /**
     * Any 2xx reply with a body goes to onBody; other codes become an error built from the status
     * code, and failures one built from the exception, as in FitnessConfigApi.
     */
    private abstract static class ServerCallback<T> implements Callback<T> {

        /**
         * The wildcard lets one callback type serve listeners of every result type. This class
         * only ever calls onError on it; onSuccess is left to each onBody.
         */
        private final CoveApiListener<?, CoveApiErrorModel> serverResponse;

        ServerCallback(CoveApiListener<?, CoveApiErrorModel> serverResponse) {
            this.serverResponse = serverResponse;
        }

        abstract void onBody(T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A 2xx reply with an empty body also counts as an error: a 204 reply becomes onError
            // with "Something went wrong (204)" and status 204.
            if (response.isSuccessful() && response.body() != null) {
                onBody(response.body());
            } else {
                int statusCode = response.code();
                serverResponse.onError(new CoveApiErrorModel(CoveUtil.getErrorMessage(statusCode), statusCode));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // No reply arrived, so the error carries status 0, which callers can tell apart from
            // any HTTP code.
            serverResponse.onError(CoveUtil.buildErrorObject(t));
        }
    }
}
