/*
 * Declares the Retrofit endpoint contract for the backend. Each method pairs an HTTP verb and
 * relative path with a typed Call, which callers obtain from a Retrofit-built implementation and
 * then enqueue or execute. Every method takes a header map built by the caller, so auth and
 * session headers are supplied per request rather than fixed here. Relative paths resolve against
 * the base URL of the Retrofit instance that creates this service.
 */
package com.renvaria.coveaccess;

import com.renvaria.coveaccess.fitness.config.models.requestmodel.FitnessConfigRequest;
import com.renvaria.coveaccess.fitness.config.models.responsemodel.FitnessConfigResponse;
import com.renvaria.coveaccess.fitness.model.ActivityData;
import com.renvaria.coveaccess.fitness.model.ActivityRes;
import com.renvaria.coveaccess.model.server.SGetUserByNumberModel;
import com.renvaria.coveaccess.model.server.SPhoneNumberVerificationModel;
import com.renvaria.coveaccess.model.server.SRegisterNewUserModel;
import com.renvaria.coveaccess.model.server.SRegisterReturningUserModel;
import com.renvaria.coveaccess.model.server.SRemoteConfigRes;
import com.renvaria.coveaccess.model.server.SUpdateUserModel;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface CoveApiService {

    @GET("app/remote/config")
    Call<SRemoteConfigRes> getSessionDetails(@HeaderMap Map<String, String> headers);

    @GET("phoneNoVerification/{phoneNumber}")
    Call<SPhoneNumberVerificationModel> verifyPhoneNumber(@HeaderMap Map<String, String> headers, @Path("phoneNumber") String phoneNumber);

    /**
     * The "registration" part carries the request body under that form name. The unnamed
     * MultipartBody.Part must carry its own name in its Content-Disposition, so the caller chooses
     * the file field name when building it.
     */
    @Multipart
    @POST("users")
    Call<SRegisterNewUserModel> registerNewUser(
            @HeaderMap Map<String, String> headers,
            @Part("registration") RequestBody requestBody,
            @Part MultipartBody.Part fileToUpload
    );

    @GET("userbymobile/{phoneNumber}")
    Call<SGetUserByNumberModel> getUserByPhoneNumber(@HeaderMap Map<String, String> headers, @Path("phoneNumber") String phoneNumber);

    /**
     * Uses the same "updation" part name and file part layout as registerExistingUser. Only the
     * verb and path differ, and userId is substituted into the path.
     */
    @Multipart
    @PUT("users/{userId}")
    Call<SUpdateUserModel> updateUser(
            @HeaderMap Map<String, String> headers,
            @Path("userId") String userId,
            @Part("updation") RequestBody requestBody,
            @Part MultipartBody.Part fileToUpload
    );

    @Multipart
    @POST("user/{userId}/register/returning")
    Call<SRegisterReturningUserModel> registerExistingUser(
            @HeaderMap Map<String, String> headers,
            @Path("userId") String userId,
            @Part("updation") RequestBody requestBody,
            @Part MultipartBody.Part fileToUpload
    );


    @POST("fitness/config")
    Call<FitnessConfigResponse> saveFitnessConfigData(
            @HeaderMap Map<String, String> headers,
            @Body FitnessConfigRequest fitnessConfigRequest
    );
    @POST("fitness/log")
    Call<ActivityRes> postActivityDataToServer(
            @HeaderMap Map<String, String> headers,
            @Body ActivityData activityData
    );

}
