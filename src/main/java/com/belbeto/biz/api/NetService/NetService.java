/*
 * Describes the server API as a Retrofit interface: each method maps to a relative path resolved
 * against the Retrofit base URL, and each @Query parameter becomes a URL query value named by its
 * annotation, not by the Java parameter. Every call is an HTTP GET except upload_file.do, which is
 * a multipart POST. Every method returns an RxJava Observable that sends its request when
 * subscribed, except download, which returns a Call. Most calls carry a token, stamp and encyStr
 * triple, while login, registration, captcha and recovery calls carry the phone number instead.
 */
package com.belbeto.biz.api.NetService;

import com.belbeto.entity.DesKey;
import com.belbeto.entity.HttpResult;
import com.belbeto.entity.Version;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface NetService {
    /**
     * Takes no credentials and is typed HttpResult<DesKey>, so its payload can be read with
     * getData; DesKeyManager calls it when no key is stored.
     */
    @GET("init.do")
    Observable<HttpResult<DesKey>> getDesKey();

    /**
     * The Java parameter oldPassword is sent under the key oldPass, and newPassword in the next
     * call under newPass.
     */
    @GET("mod_pass1.do")
    Observable<HttpResult> verifyOldPassword(@Query("token") String token,
                                             @Query("stamp") String stamp,
                                             @Query("encyStr") String encyStr,
                                             @Query("oldPass") String oldPassword);

    @GET("mod_pass2.do")
    Observable<HttpResult> alterNewPassword(@Query("token") String token,
                                            @Query("stamp") String stamp,
                                            @Query("encyStr") String encyStr,
                                            @Query("newPass") String newPassword);

    @GET("getCarVin.do")
    Observable<HttpResult> getVehicleFrameNo(@Query("token") String token,
                                             @Query("stamp") String stamp,
                                             @Query("encyStr") String encyStr);

    @GET("getCarCart.do")
    Observable<HttpResult> getVehicleLicense(@Query("token") String token,
                                             @Query("stamp") String stamp,
                                             @Query("encyStr") String encyStr);

    @GET("save_feedback.do")
    Observable<HttpResult> commitFeedback(@Query("token") String token,
                                          @Query("stamp") String stamp,
                                          @Query("encyStr") String encyStr,
                                          @Query("contactMethod") String contactMethod,
                                          @Query("content") String content);

    /**
     * Typed HttpResult<Version>, unlike the raw HttpResult returned by most calls, so the Version
     * payload comes back already typed.
     */
    @GET("version.do")
    Observable<HttpResult<Version>> checkVersion();

    @GET("logout.do")
    Observable<HttpResult> logout(@Query("token") String token);

    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url);

    @GET("valUserNo.do")
    Observable<HttpResult> verifyPhoneExist(@Query("phoneNo") String phoneNo);

    @GET("sendMobileCode.do")
    Observable<HttpResult> sendCaptcha(@Query("phoneNo") String phoneNo);

    @GET("mod_pass.do")
    Observable<HttpResult> setNewPassword(@Query("phoneNo") String phoneNo,
                                          @Query("newPass") String newPassword);

    @GET("val_vin.do")
    Observable<HttpResult> verifyVehicleFrame(@Query("phoneNo") String phoneNo,
                                              @Query("vin") String vin);

    @GET("login.do")
    Observable<HttpResult> login(@Query("phoneNo") String phoneNo,
                                 @Query("password") String password);

    @GET("register.do")
    Observable<HttpResult> register(@Query("phoneNo") String phoneNo,
                                    @Query("password") String password);

    /**
     * The credentials stay in the query string even though this is a multipart POST; only the file
     * travels as a multipart part.
     */
    @Multipart
    @POST("upload_file.do")
    Observable<HttpResult> postLogFile(@Query("token") String token,
                                       @Query("stamp") String stamp,
                                       @Query("encyStr") String encyStr,
                                       @Part MultipartBody.Part file);

    /**
     * The VIN is sent as a separate query value named vin next to the credential triple.
     */
    @GET("getBlueKey.do")
    Observable<HttpResult> getBlueKey(@Query("token") String token,
                                      @Query("stamp") String stamp,
                                      @Query("encyStr") String encyStr,
                                      @Query("vin") String VIN);

    /**
     * bluetoothAuthorityType is sent under the key bktype.
     */
    @GET("updateBlueKey.do")
    Observable<HttpResult> updateBlueKeyType(@Query("token") String token,
                                             @Query("stamp") String stamp,
                                             @Query("encyStr") String encyStr,
                                             @Query("vin") String VIN,
                                             @Query("bktype") String bluetoothAuthorityType);

    /**
     * results is sent under the key operations.
     */
    @GET("save_caropes.do")
    Observable<HttpResult> saveCarDoorResults(@Query("token") String token,
                                              @Query("stamp") String stamp,
                                              @Query("encyStr") String encyStr,
                                              @Query("operations") String results);

    /**
     * totalMileage and repairLamp go out as query values with the same names as their parameters.
     */
    @GET("carinfo.do")
    Observable<HttpResult> saveCarInfo(@Query("token") String token,
                                       @Query("stamp") String stamp,
                                       @Query("encyStr") String encyStr,
                                       @Query("totalMileage") String totalMileage,
                                       @Query("repairLamp") String repairLamp);

    @GET("bbmd.do")
    Observable<HttpResult> getBBMD(@Query("token") String token,
                                   @Query("stamp") String stamp,
                                   @Query("encyStr") String encyStr);
}
