/*
 * Defines, as a Retrofit service interface, the HTTP endpoints the app calls for templates,
 * waivers, waiver-request groups, account settings, SSO, devices and billing.
 * ApiServiceProvider.getApiService hands out a WaiverApi, which is built from these annotations.
 * Each method only builds a Call, and nothing reaches the network until the caller runs execute or
 * enqueue. A Call object can run once, so a retry needs clone. Older v1 routes send form fields,
 * picture uploads send multipart bodies, and most v3 routes take a prebuilt JSON RequestBody.
 * Callers pass auth per call, as an Authorization header or a token form field, and some methods
 * take no token parameter at all.
 */
package app.api.service;

import com.obmenia.rn.tab.templates.RemoteSignSettings;
import com.obmenia.rn.tab.templates.TemplateSettings;
import com.obmenia.rn.tab.templates.WaiverPage;
import com.obmenia.rn.tab.templates.WaiverTagList;
import com.obmenia.waiverforever.bean.Attachment;
import com.obmenia.waiverforever.bean.CheckEmailRegisteredResponse;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.bean.UserConfig;
import com.obmenia.waiverforever.bean.accountinfo.GetAccountInfoResponse;
import com.obmenia.waiverforever.bean.listreviewawads.ReviewAwardsResponse;
import com.obmenia.waiverforever.bean.token.GetTokenResponse;
import com.obmenia.waiverforever.bean.uploaddoc.UploadDocResponse;
import com.obmenia.waiverforever.splashpage.model.SplashPageDetail;
import com.obmenia.waiverforever.splashpage.model.SplashPages;
import com.obmenia.waiverforever.waivermanager.model.Template;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import app.account.CompanyInfo;
import app.account.IdpInfo;
import app.account.LinkMessage;
import app.account.SsoVerifyRequest;
import app.account.SurveyList;
import app.account.UsageStats;
import app.account.VerifiedEmailsResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import waiver.model.CreateWaiverRequestGroupResult;
import waiver.model.GroupTrackingResult;
import waiver.model.SearchRequestWaiverResult;
import waiver.model.SendWaiverRequestEmailsResult;
import app.billing.ReferralIdResponse;
import app.device.AddDeviceResponse;

/**
 * Retrofit resolves a path that begins with a slash against the host root of the base URL, so any
 * path segment in that base URL is dropped for those routes.
 */
public interface WaiverApi {

    /**
     * Retrofit adds the fixed "_wf_session_version:3" header only to methods that declare it. Each
     * map entry becomes a query parameter, and a null key or value makes Retrofit throw while
     * building the request.
     */
    @Headers({"_wf_session_version:3"})
    @GET("/api/v3/app_version")
    Call<Map<String, Object>> getAppVersion(@QueryMap Map<String, Object> params);

    /**
     * The server's JSON array is decoded into Template objects, and filters travel as query
     * parameters taken from the map.
     */
    @Headers({"_wf_session_version:3"})
    @GET("/api/v3/waiverTemplate/getTemplates")
    Call<List<Template>> getTemplates(@QueryMap Map<String, Object> params);

    @POST("/api/v2/list_review_awards")
    Call<ReviewAwardsResponse> listReviewAwards();

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. It lands on the same route as the others only when the base URL has no
     * path.
     */
    @GET("api/v3/accountSettings/getSplashPages")
    Call<SplashPages> getSplashPages(@Header("Authorization") String token);

    /**
     * Retrofit URL-encodes the id into the path. A null id makes Retrofit throw instead of sending
     * the request.
     */
    @GET("/api/v3/accountSettings/splashPage/{id}")
    Call<SplashPageDetail> getSplashPageDetail(@Header("Authorization") String token, @Path("id") String id);

    /**
     * The token goes as a form field in the POST body, not as an Authorization header, the same as
     * the other v1 routes here.
     */
    @FormUrlEncoded
    @POST("/api/v1/get_account_info")
    Call<GetAccountInfoResponse> getAccountInfo(@Field("token") String token);

    /**
     * The body is returned as a raw String, and the caller does the parsing.
     */
    @GET("/api/v3/auth/getUser")
    Call<String> getUser(@Header("Authorization") String token);

    /**
     * Each argument becomes one form field. Retrofit leaves out a field whose value is null, so a
     * null here drops that field from the request instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST("/api/v1/update_account_info")
    Call<EmptyResponse> updateAccountInfo(@Field("name") String name, @Field("phone") String phone,
                                         @Field("company") String company, @Field("sources") String sources,
                                         @Field("token") String token);

    /**
     * Queries the status of a server-side task by id. On a GET with no body, the declared
     * Content-Type is sent as an ordinary header.
     */
    @GET("/api/v3/checkTaskStatus/{id}")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<String> getTaskStatus(@Path("id") String taskId);

    /**
     * Exchanges credentials for a token. Username, password and identifier travel form-encoded in
     * the POST body.
     */
    @FormUrlEncoded
    @POST("/api/v1/get_token")
    Call<GetTokenResponse> getToken(@Field("username") String username, @Field("password") String password,
                                   @Field("identifier") String identifier);


    /**
     * The settings come back as an undecoded String.
     */
    @GET("/api/v3/accountSettings/getSettings")
    Call<String> getAccountSettings(@Header("Authorization") String token);

    /**
     * HTTP header names are case-insensitive, so X-Template-Id here reaches the server as the same
     * header as X-Template-ID elsewhere. The query map is String to String, and a null value in it
     * makes Retrofit throw.
     */
    @GET("/api/v3/requestWaiver/group/{groupId}/trackings")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<GroupTrackingResult> getGroupTrackings(@Header("X-Template-Id") String templateIds, @Path("groupId") String groupId, @QueryMap Map<String, String> params);

    @POST("/api/v3/requestWaiver/search")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<SearchRequestWaiverResult> searchGroup(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    /**
     * The token is passed in as "at" and sent as the Authorization header.
     */
    @GET("/api/v3/dashboard/getStatus")
    Call<UsageStats> getDashboardStatus(@Header("Authorization") String at);

    /**
     * The JSON object is decoded into a String-to-Integer map, so a non-integer value in the
     * response fails conversion.
     */
    @POST("/api/v3/waiver/count")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<Map<String, Integer>> countWaivers(@Body RequestBody params);

    /**
     * This method takes no token parameter.
     */
    @GET("/api/v3/accountSettings/getVerifiedEmails")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<VerifiedEmailsResult> getVerifiedEmails();

    /**
     * Unlike most JSON routes here, this one takes a typed SsoVerifyRequest, which the configured
     * converter serialises into the body. It does not attach the session-version header.
     */
    @POST("/api/v3/sso/oidc/verify")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<UserConfig> verifyOidc(@Body SsoVerifyRequest params);

    /**
     * The caller must have serialised the lookup into the RequestBody already.
     */
    @POST("/api/v3/sso/oidc/getIdpByName")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<IdpInfo> getIdpByName(@Body RequestBody params);

    /**
     * Legacy multipart route that names the document by doc_key and token parts. Each named
     * RequestBody becomes its own form-data part. The unnamed MultipartBody.Part must already
     * carry its own name and file name.
     */
    @Deprecated
    @Multipart
    @POST("/api/v2/upload_picture")
    Call<EmptyResponse> uploadPictureLegacy(@Part("doc_key") RequestBody docKey, @Part("token") RequestBody token,
                                           @Part("timestamp") RequestBody timestamp, @Part("title") RequestBody title,
                                           @Part MultipartBody.Part part);


    /**
     * Same upload, but the waiver id goes in the path and no token part is sent. Title and
     * timestamp come in the opposite order from the legacy method, so check argument order when
     * switching callers.
     */
    @Headers({"_wf_session_version:3"})
    @Multipart
    @POST("/api/v3/waiver/uploadPicture/{waiverId}")
    Call<EmptyResponse> uploadPicture(@Path("waiverId") String waiverId, @Part("title") RequestBody title,
                                     @Part("timestamp") RequestBody timestamp, @Part MultipartBody.Part part);

    /**
     * Uploads a picture tied only to a template id, with no waiver id. The reply is a flat
     * String-to-String map.
     */
    @Headers({"_wf_session_version:3"})
    @Multipart
    @POST("/api/v3/waiver/uploadTempPicture")
    Call<Map<String, String>> uploadTempPicture(@Part("template_id") RequestBody templateId,
                                               @Part MultipartBody.Part part);

    /**
     * Hides a survey using the JSON body. neverShowSurvey below posts to a separate survey route.
     */
    @POST("/api/v3/dashboard/survey/dismiss")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<EmptyResponse> dismissSurvey(@Body RequestBody params);


    /**
     * Inner values are raw Maps, so callers must cast and check them themselves.
     */
    @GET("/api/v3/products/products")
    Call<Map<String, Map>> getProducts(@Header("Authorization") String authorization);

    /**
     * The JSON array is decoded into LinkMessage objects.
     */
    @GET("/api/v3/dashboard/getAnnouncements")
    Call<List<LinkMessage>> getAnnouncements(@Header("Authorization") String authorization);

    @GET("/api/v3/accountSettings/getAccountProfile")
    Call<CompanyInfo> getAccountProfile(@Header("Authorization") String authorization);

    /**
     * The registration details travel as a JSON body, and the reply is a loosely typed map.
     */
    @POST("/api/v3/auth/freeTrialRegister")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<Map<String, Object>> freeTrialRegister(@Body RequestBody params);

    @POST("/api/v3/auth/resendFreeTrialVerifyEmail")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<Map<String, Object>> resendFreeTrialVerifyEmail();

    @GET("/api/v3/dashboard/surveys")
    @Headers({"_wf_session_version:3"})
    Call<SurveyList> getSurveys();

    /**
     * Sets an expiration from the details in the JSON body. cancelExpiration below takes the same
     * kind of body.
     */
    @POST("/api/v3/waiver/setExpiration")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<EmptyResponse> setExpiration(@Body RequestBody params);

    @POST("/api/v3/waiver/cancelExpiration")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<EmptyResponse> cancelExpiration(@Body RequestBody params);

    @POST("/api/v3/dashboard/survey/never")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<EmptyResponse> neverShowSurvey(@Body RequestBody params);

    @FormUrlEncoded
    @POST("/api/v3/waiverSettings/toggleRemoteSignEnabled")
    Call<RemoteSignSettings> toggleRemoteSign(@Header("Authorization") String token, @Header("X-Template-ID") String templateIds, @Field("dummy") String dummy);


    @POST
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> postToUrl(@Url String url, @Body RequestBody params);

    @Streaming
    @GET
    Call<ResponseBody> downloadUrl(@Url String url);

    /**
     * Same streaming download, with an Authorization header. Retrofit leaves the header out when
     * auth is null.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadUrlWithAuth(@Url String url, @Header("Authorization") String auth);

    /**
     * Lists the attachments of one waiver. The reply is decoded into the nested
     * Attachment.AttachmentsResponse type.
     */
    @GET("/api/v3/waiver/attachments/{waiverId}")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<Attachment.AttachmentsResponse> getAttachments(@Path("waiverId") String waiverId);

    /**
     * Waiver content comes back as a raw String.
     */
    @GET("/api/v3/waiver/content/{waiverId}")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<String> getWaiverContent(@Path("waiverId") String waiverId);

    /**
     * POST, not DELETE. The waiver id goes in the path, and the attachment details go in the JSON
     * body.
     */
    @POST("/api/v3/waiver/deleteAttachment/{waiverId}")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<EmptyResponse> deleteAttachment(@Path("waiverId") String waiverId, @Body RequestBody params);

    /**
     * The new note comes back as an Attachment.
     */
    @POST("/api/v3/waiver/attachNote/{waiverId}")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<Attachment> attachNote(@Path("waiverId") String waiverId, @Body RequestBody params);

    /**
     * Sends no session-version header and takes no token parameter.
     */
    @POST("/api/v3/utilities/checkRegistered")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<CheckEmailRegisteredResponse> checkEmailRegistered(@Body RequestBody params);

    /**
     * The server's reply is returned as a raw String.
     */
    @POST("/api/v3/pendingWaiver/upload")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<String> uploadPendingWaiver(@Body RequestBody params);

    /**
     * Declares no headers and takes no auth parameter. The template id is the only input.
     */
    @GET("/api/v3/pendingWaiver/get/{templateId}")
    Call<String> getPendingWaiver(@Path("templateId") String templateId);

    /**
     * A POST with no body, so Retrofit sends an empty one. The reply is a String-to-String map.
     */
    @POST("/api/v3/waiver/{waiverId}/renew")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<Map<String, String>> renewWaiver(@Path("waiverId") String waiverId);

    @POST("/api/v3/waiver/preview")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<String> previewWaiver(@Body RequestBody params);

    /**
     * Sends both the Authorization token and the template id as headers.
     */
    @GET("/api/v3/waiverSettings/getSettings")
    Call<TemplateSettings> getTemplateSettings(@Header("Authorization") String at, @Header("X-Template-ID") String templateId);

    /**
     * Retrofit drops a null trackingId from the query string and sends the request without it.
     */
    @GET("/api/v3/waiverTemplate/getTemplate")
    @Headers({"_wf_session_version:3"})
    Call<String> getTemplate(@Header("X-Template-ID") String templateId, @Query("tracking_id") String trackingId);

    /**
     * The reply is decoded as a WaiverPage.
     */
    @POST("/api/v3/waiver/list")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<WaiverPage> listWaivers(@Header("Authorization") String token, @Body RequestBody params);

    /**
     * The body comes before the token here, the reverse of addWaiverNote and tagWaiver, so callers
     * must match each method's parameter order.
     */
    @POST("/api/v3/waiver/bulkRestore")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> bulkRestore(@Body RequestBody restoreRequest, @Header("Authorization") String token);

    /**
     * Same argument order as bulkRestore: the JSON body first, then the token.
     */
    @POST("/api/v3/waiver/bulkDelete")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> bulkDelete(@Body RequestBody archiveRequest, @Header("Authorization") String token);

    @POST("/api/v3/waiver/bulkArchive")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> bulkArchive(@Body RequestBody archiveRequest, @Header("Authorization") String token);

    /**
     * Here the token comes first, then the JSON body.
     */
    @POST("/api/v3/waiver/note")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> addWaiverNote(@Header("Authorization") String token, @Body RequestBody params);

    /**
     * The reply is decoded as a WaiverTagList.
     */
    @POST("/api/v3/waiver/tag")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<WaiverTagList> tagWaiver(@Header("Authorization") String token, @Body RequestBody params);

    /**
     * Searches waivers under the template ids in X-Template-ID and returns a WaiverPage.
     * searchGroup returns a group search result instead.
     */
    @POST("/api/v3/requestWaiver/searchWaiver")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<WaiverPage> searchWaiver(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    /**
     * The signing request comes first, then the token.
     */
    @POST("/api/v3/waiver/accept")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> acceptWaiver(@Body RequestBody signRequest, @Header("Authorization") String token);

    /**
     * The reply to the group edit is returned as a raw String.
     */
    @POST("/api/v3/requestWaiver/editGroup")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<String> editGroup(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    /**
     * revokeWaiver and reinstateWaiver take the token first, then the body.
     */
    @POST("/api/v3/requestWaiver/revoke")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> revokeWaiver(@Header("Authorization") String token, @Body RequestBody params);

    @POST("/api/v3/requestWaiver/reinstate")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> reinstateWaiver(@Header("Authorization") String token, @Body RequestBody params);

    /**
     * pauseGroup, resumeGroup and deleteGroup all return a SearchRequestWaiverResult.
     */
    @POST("/api/v3/requestWaiver/pauseGroup")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<SearchRequestWaiverResult> pauseGroup(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    @POST("/api/v3/requestWaiver/resumeGroup")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<SearchRequestWaiverResult> resumeGroup(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    @POST("/api/v3/requestWaiver/deleteGroup")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<SearchRequestWaiverResult> deleteGroup(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    /**
     * Creates a request group under the template ids in the X-Template-ID header. The reply is a
     * CreateWaiverRequestGroupResult.
     */
    @POST("/api/v3/requestWaiver/createGroup")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<CreateWaiverRequestGroupResult> createGroup(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    /**
     * Sends the group's emails. The reply is a SendWaiverRequestEmailsResult.
     */
    @POST("/api/v3/requestWaiver/sendGroupEmail")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<SendWaiverRequestEmailsResult> sendGroupEmail(@Header("X-Template-ID") String templateIds, @Body RequestBody params);

    @POST("/api/v3/waiver/checkin")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<EmptyResponse> checkinWaiver(@Body RequestBody params);

    /**
     * The reply is decoded as an UploadDocResponse.
     */
    @POST("/api/v3/waiver/uploadWaiver")
    @Headers({"Content-Type: application/json", "Accept: application/json", "_wf_session_version:3"})
    Call<UploadDocResponse> uploadWaiver(@Body RequestBody params);

    /**
     * The token comes first, then the tag form body.
     */
    @POST("/api/v3/waiver/removeTag")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> removeTag(@Header("Authorization") String token, @Body RequestBody waiverTagsForm);

    /**
     * Takes no parameters apart from the fixed session-version header.
     */
    @GET("/api/v3/planAndBilling/referralId")
    @Headers({"_wf_session_version:3"})
    Call<ReferralIdResponse> getReferralId();

    /**
     * Eight form fields. Retrofit leaves out any field passed as null, so unused verification
     * values can be sent as null.
     */
    @FormUrlEncoded
    @POST("/api/v3/devices/addDevice")
    Call<AddDeviceResponse> addDevice(@Field("username") String username, @Field("account_id") String accountId,
                                     @Field("password") String password, @Field("verify_type") String verifyType,
                                     @Field("verify_code") String verifyCode, @Field("identifier") String identifier,
                                     @Field("device_name") String deviceName, @Field("device_model") String deviceModel);

    /**
     * Retrofit URL-encodes accountId into the path, and a null accountId makes it throw.
     */
    @POST("/api/v3/sso/oidc/{accountId}/addDevice")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<AddDeviceResponse> addSsoDevice(@Path("accountId") String accountId, @Body RequestBody params);

    /**
     * The session token, the push token and the platform all go as form fields.
     */
    @FormUrlEncoded
    @POST("/api/v1/set_push_token")
    Call<EmptyResponse> setPushToken(@Field("token") String token, @Field("push_token") String pushToken,
                                    @Field("push_platform") String pushPlatform);

    /**
     * The token is sent as a form field.
     */
    @FormUrlEncoded
    @POST("/api/v1/delete_device")
    Call<EmptyResponse> deleteDevice(@Field("token") String token);

    /**
     * The receipt body comes first, then the Authorization token.
     */
    @POST("/api/v3/products/IAPReceiptReceived")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> receiveIapReceipt(@Body RequestBody iapReceiptForm, @Header("Authorization") String token);

    /**
     * Takes no token parameter, and the reset request travels as a JSON body.
     */
    @POST("/api/v3/auth/requestResetPassword")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<EmptyResponse> requestResetPassword(@Body RequestBody params);
}
