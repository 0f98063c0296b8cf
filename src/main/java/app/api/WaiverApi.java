/*
 * Wraps the app's server requests as static methods. Most of them build a JSON body, form map or
 * multipart parts, get a Retrofit Call from WaiverApp's shared API service, enqueue it and return
 * it so the caller can cancel it; the upload helpers and reportEvent return nothing, and
 * newGetCall only builds an OkHttp call. Every enqueue goes through nonNullCallback, so callers
 * may pass null when they don't need the result. Credentials come from TokenStore, either as a
 * Bearer header from authHeader or as the raw token argument, and login is what writes a new token
 * there.
 */
package app.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.CompanyInfo;
import app.account.LinkMessage;
import app.account.SurveyList;
import app.account.UsageStats;
import app.attrs.BaseUrlProvider;
import app.network.BaseCallback;
import app.network.TokenStore;
import app.ui.AppContext;
import app.ui.CollectionUtils;

import com.obmenia.rn.tab.templates.OnlineDoc;
import com.obmenia.rn.tab.templates.RemoteSignSettings;
import com.obmenia.rn.tab.templates.SortOptions;
import com.obmenia.rn.tab.templates.SortType;
import com.obmenia.rn.tab.templates.TemplateSettings;
import com.obmenia.rn.tab.templates.WaiverPage;
import com.obmenia.rn.tab.templates.WaiverTagList;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.app.WaiverApp;
import com.obmenia.waiverforever.bean.Attachment;
import com.obmenia.waiverforever.bean.CheckEmailRegisteredResponse;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.bean.token.GetTokenResponse;
import com.obmenia.waiverforever.bean.uploaddoc.UploadDocResponse;
import com.obmenia.waiverforever.splashpage.model.SplashPageDetail;
import com.obmenia.waiverforever.splashpage.model.SplashPages;
import com.obmenia.waiverforever.utils.DeviceIdUtil;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.obmenia.waiverforever.utils.FileUtil;
import com.obmenia.waiverforever.utils.Md5Util;
import com.obmenia.waiverforever.utils.PackageUtil;
import com.obmenia.waiverforever.utils.Joiner;
import com.json.JSONException;

import json.JsonArray;
import json.JsonData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class WaiverApi {

	/**
	 * A null list leaves template_ids out of the body, but an empty list is still sent as an empty
	 * template_ids value.
	 */
	public static Call getTemplateCounts(List<String> ids, BaseCallback<Map<String, Integer>> callback) {
		Map<String, Object> params = new HashMap<>();
		if (ids != null) {
			params.put("template_ids", ids);
		}
		Call call = WaiverApp.getInstance().getApiService().countWaivers(toJsonBody(params));
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Builds one JSON filter object and sends it to one of two endpoints. With an empty groupId it
	 * goes to listWaivers with a Bearer header. Otherwise it goes to searchWaiver for the first
	 * template id, with group fields added.
	 */
	public static Call listWaivers(List<String> templateIds, @Nullable String groupId, @Nullable String searchTerm,
									 int page, int perPage, long startTime, long endTime,
									 @OnlineDoc.Status String state, @Nullable List<String> sources, @Nullable List<SortType> sorts,
									 BaseCallback<WaiverPage> callback) {
		JsonData params = new JsonData();
		// An empty or null search term adds no key, so the server gets no text filter.
		if (!TextUtils.isEmpty(searchTerm)) {
			try {
				params.put("search_term", searchTerm);
			} catch (JSONException e) {
				// JsonData.put declares JSONException, so it is rethrown unchecked on the caller's
				// thread and no request is made.
				throw new RuntimeException(e);
			}
		}

		try {
			// page and perPage are always sent; the values are not range-checked here.
			params.putInt("page", page);
			params.putInt("perPage", perPage);
			// Only a non-empty list adds template_ids. An empty or null list adds no template
			// filter.
			if (templateIds != null && templateIds.isEmpty() == false) {
				JsonArray idArray = new JsonArray();
				for (String id : templateIds) {
					idArray.add(id);
				}
				params.put("template_ids", idArray);
			}
			// The status picks the key. "archived" and "expired" become boolean flags of the same
			// name, and no states array is sent for them. Any other status is sent as a
			// one-element states array; for example "signed" gives states: ["signed"].
			if(!TextUtils.isEmpty(state)){
				JsonArray stateArray = new JsonArray();
				if("archived".equals(state)){
					params.putBoolean("archived",true);
				}else if("expired".equals(state)){
					params.putBoolean("expired",true);
				}else {
					stateArray.add(state);
					params.put("states", stateArray);
				}
			}
			// A time of 0 means no bound on that side. Other values are divided by 1000 with
			// integer truncation, so 12999 becomes 12.
			if (startTime != 0) {
				params.putLong("start_ts", startTime / 1000);
			}
			if (endTime != 0) {
				params.putLong("end_ts", endTime / 1000);
			}
			if(sources != null && !sources.isEmpty()) {
				params.put("sources", new JsonArray(sources));
			}
			if(sorts != null && !sorts.isEmpty()){
				// The sort list is turned into the sort value by SortOptions.instance; an empty or
				// null list adds no sort key.
				params.put( "sort", SortOptions.instance.buildQueryParams(sorts));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		// Both searchTerm and groupId use TextUtils.isEmpty, so null and "" count the same.
		if (TextUtils.isEmpty(groupId)) {
			Call call = WaiverApp.getInstance().getApiService().listWaivers(authHeader(),
				RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()));
			call.enqueue(nonNullCallback(callback));
			return call;
		} else {
			// group_id and includeAccepted are added only on this branch, after the shared
			// filters, so they never reach the plain listWaivers endpoint.
			try {
				params.put("group_id", groupId);
				params.putBoolean("includeAccepted", true);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			// This branch needs templateIds to hold at least one id, because its first element
			// chooses the template. With a null or empty list, get(0) throws before anything is
			// enqueued. This request carries no Bearer header.
			Call call = WaiverApp.getInstance().getApiService().searchWaiver(templateIds.get(0), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()));
			call.enqueue(nonNullCallback(callback));
			return call;
		}
	}

	/**
	 * Sends the account credentials, the verification type and code, and three device facts (id,
	 * Bluetooth name, model) in one request. The raw callback type is passed through unchanged.
	 */
	public static Call addDevice(String username, String accountId, String password,
								String verifyType, String verifyCode, BaseCallback callback) {
		String deviceId = DeviceIdUtil.getDeviceId();
		String btName = DeviceUtil.getBluetoothName();
		String deviceMode = DeviceUtil.getDeviceModel();
		// Only the value returned by Md5Util.md5 reaches the service call; the password argument
		// is overwritten before use.
		password = Md5Util.md5(password);
		Call call = WaiverApp.getInstance().getApiService().addDevice(username, accountId,
			password, verifyType, verifyCode, deviceId, btName, deviceMode);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Sent as form parameters, with the platform fixed to "android". dismissSurvey sends the same
	 * pair of keys to a different endpoint.
	 */
	public static Call neverShowSurvey(String surveyId, @Nullable BaseCallback<EmptyResponse> callback) {
		Call call = WaiverApp.getInstance().getApiService().neverShowSurvey(new ParamsBuilder()
			.add("survey_id", surveyId)
			.add("platform", "android").build());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call reinstateWaiver(String waiverId, BaseCallback<EmptyResponse> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("waiverId", waiverId);
		Call call = WaiverApp.getInstance().getApiService().reinstateWaiver(authHeader(), toJsonBody(params));
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * The type and id both come from the Attachment, so the server matches the attachment by that
	 * pair under the given document id.
	 */
	public static Call deleteAttachment(@NonNull String docId, @NonNull Attachment attachment, @Nullable BaseCallback<EmptyResponse> callback) {
		Call call = WaiverApp.getInstance().getApiService().deleteAttachment(docId, new ParamsBuilder()
			.add("type", attachment.getType())
			.add("id", attachment.getId()).build());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * tag may be null. The map is passed to toJsonBody as is, so how a null tagName is written
	 * depends on JsonData.
	 */
	public static Call removeWaiverTag(String waiverId, @Nullable String tag, BaseCallback<EmptyResponse> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("waiverId", waiverId);
		params.put("tagName", tag);
		Call call = WaiverApp.getInstance().getApiService().removeTag(authHeader(), toJsonBody(params));
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call renewWaiver(String rid, @Nullable BaseCallback<Map<String, String>> callback) {
		Call call = WaiverApp.getInstance().getApiService().renewWaiver(rid);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * The service call is built first so that a Call object exists for the local answer below. The
	 * target URL comes from the report_event_url string resource.
	 */
	public static void reportEvent(@NonNull Map<String, Object> params, @Nullable BaseCallback<EmptyResponse> callback) {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JsonData(params).toString());
		Call call = WaiverApp.getInstance().getApiService()
			.postToUrl(AppContext.getAppContext().getString(R.string.report_event_url), body);
		// Answer locally instead of sending the event
		if(!BaseUrlProvider.isEnabled(AppContext.getContextOrDefault())){
			if (callback != null) {
				callback.onSuccess(call,new EmptyResponse());
			}
			return;
		}
		call.enqueue(nonNullCallback(callback));
	}

	/**
	 * The account is sent under the "username" key as a JSON body, with no auth header.
	 */
	public static Call requestPasswordReset(String account, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			params.put("username", account);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().requestResetPassword(body);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Sends a single id in the waiverIds array of the bulk endpoint. archiveWaivers and
	 * deleteWaivers build the same body for their own bulk calls.
	 */
	public static Call restoreWaivers(@NonNull String waiverId, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			JsonArray idArray = new JsonArray();
			idArray.add(waiverId);
			params.put("waiverIds", idArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().bulkRestore(body, authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call revokeWaiver(String id, BaseCallback<EmptyResponse> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("waiverId", id);
		Call call = WaiverApp.getInstance().getApiService().revokeWaiver(authHeader(), toJsonBody(params));
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Uses the raw stored token rather than the Bearer form. The platform tag is "Android_"
	 * followed by the channel PackageUtil reports.
	 */
	public static Call registerPushToken(@NonNull String token, @Nullable BaseCallback<EmptyResponse> callback) {
		Call call = WaiverApp.getInstance().getApiService().setPushToken(TokenStore.getToken(), token,
			"Android_" + PackageUtil.getChannel());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Any time of 0 or less cancels the expiration instead of setting one. A positive time in
	 * milliseconds is sent in whole seconds; for example 5000 is sent as expire_datetime 5.
	 */
	public static Call setWaiverExpiry(String waiverId, long time, @Nullable BaseCallback<EmptyResponse> callback) {
		Call call;
		if (time <= 0) {
			call = WaiverApp.getInstance().getApiService().cancelExpiration(new ParamsBuilder()
				.add("waiverId", waiverId).build());
		} else {
			call = WaiverApp.getInstance().getApiService().setExpiration(new ParamsBuilder()
				.add("waiverId", waiverId)
				.add("expire_datetime", time / 1000).build());
		}
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call toggleRemoteSign(String templateId, BaseCallback<RemoteSignSettings> callback) {
		Call call = WaiverApp.getInstance().getApiService().toggleRemoteSign(authHeader(), templateId, "");
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call deleteDevice(BaseCallback callback) {
		Call call = WaiverApp.getInstance().getApiService().deleteDevice(TokenStore.getToken());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Sources are joined with commas, so ["web", "kiosk"] becomes "web,kiosk". A null list becomes
	 * an empty string, so the field is still sent, only blank.
	 */
	public static Call<EmptyResponse> updateAccountInfo(String name, String phone, String company,
													   List<String> sources, BaseCallback callback) {
		String to;
		if (sources != null) {
			to = Joiner.on(",").joinIterable(sources);
		} else {
			to = "";
		}
		Call call = WaiverApp.getInstance().getApiService().updateAccountInfo(name, phone, company, to, TokenStore.getToken());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * note may be null. It is put into JsonData together with the id, and the body carries a
	 * Bearer header.
	 */
	public static Call saveWaiverNote(@NonNull String waiverId, @Nullable String note, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			params.put("waiverId", waiverId);
			params.put("note", note);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().addWaiverNote(authHeader(), body);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * picture_list is added only when CollectionUtils reports the list non-empty, so null and
	 * empty lists both send filled_form alone.
	 */
	public static Call uploadJson(String json, @Nullable List<Map<String, Object>> images, BaseCallback<UploadDocResponse> callback) {
		ParamsBuilder paramsBuilder = new ParamsBuilder().add("filled_form", json);
		if (CollectionUtils.isEmpty(images) == false) {
			paramsBuilder.add("picture_list", images);
		}
		Call call = WaiverApp.getInstance().getApiService().uploadWaiver(paramsBuilder.build());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * The string is sent as the JSON body unchanged, with no check that it parses.
	 */
	public static Call uploadPendingWaiver(String json, BaseCallback callback) {
		Call call = WaiverApp.getInstance().getApiService().uploadPendingWaiver(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Sends three multipart parts: the comment and the time as text/plain, and the bytes as an
	 * image/jpeg part named "image" with a fixed file name. Returns nothing, so the request can't
	 * be cancelled through this method.
	 */
	public static void uploadPicture(String id, String comment, long time, byte[] bytes, BaseCallback<EmptyResponse> callback) {
		MultipartBody.Part imageBody = MultipartBody.Part.createFormData("image", "newPicture.jpg",
			RequestBody.create(MediaType.parse("image/jpeg"), bytes));
		WaiverApp.getInstance().getApiService().uploadPicture(id,
			RequestBody.create(MediaType.parse("text/plain"), comment),
			RequestBody.create(MediaType.parse("text/plain"), String.valueOf(time)),
			imageBody).enqueue(nonNullCallback(callback));
	}

	/**
	 * The whole file is read into memory before the request is built. A read failure is rethrown
	 * as RuntimeException on the caller's thread, and the callback hears nothing.
	 */
	public static void uploadWaiverPicture(String docKey, long timestamp, String title, File file, BaseCallback<EmptyResponse> callback) {
		RequestBody body;
		try {
			body = RequestBody.create(MediaType.parse("image/jpeg"), FileUtil.readBytes(file));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		MultipartBody.Part pictureBody = MultipartBody.Part.createFormData("picture", "newPicture.jpg", body);
		// Unlike the Bearer-header endpoints, this one sends the raw token as a text form part
		// next to the document key, timestamp and title.
		WaiverApp.getInstance().getApiService().uploadPictureLegacy(
			RequestBody.create(MediaType.parse("text/plain"), docKey),
			RequestBody.create(MediaType.parse("text/plain"), TokenStore.getToken()),
			RequestBody.create(MediaType.parse("text/plain"), String.valueOf(timestamp)),
			RequestBody.create(MediaType.parse("text/plain"), title),
			pictureBody).enqueue(nonNullCallback(callback));
	}

	/**
	 * Same file handling as uploadWaiverPicture: a read failure throws before anything is sent,
	 * and only the template id goes with the picture.
	 */
	public static void uploadTempPicture(String templateId, File bodyFile, BaseCallback<Map<String, String>> callback) {
		RequestBody body;
		try {
			body = RequestBody.create(MediaType.parse("image/jpeg"), FileUtil.readBytes(bodyFile));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		MultipartBody.Part pictureBody = MultipartBody.Part.createFormData("picture", "newPicture.jpg", body);
		WaiverApp.getInstance().getApiService().uploadTempPicture(
			RequestBody.create(MediaType.parse("text/plain"), templateId),
			pictureBody).enqueue(nonNullCallback(callback));
	}

	/**
	 * The receipt is nested under "receipt", next to platform "Amazon". verifyGooglePurchase fills
	 * the same shape for Google, so both go to receiveIapReceipt.
	 */
	public static Call verifyAmazonPurchase(@NonNull String userId, @NonNull String receiptId, @NonNull String productId, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			params.put("platform", "Amazon");
			JsonData receipt = new JsonData();
			receipt.put("user_id", userId);
			receipt.put("receipt_id", receiptId);
			receipt.put("product_id", productId);
			params.put("receipt", receipt);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
			params.toString());
		Call call = WaiverApp.getInstance().getApiService().receiveIapReceipt(body, authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call verifyGooglePurchase(@NonNull String json, @NonNull String signature, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			params.put("platform", "Google");
			JsonData receipt = new JsonData();
			// The JSON is parsed by JsonData and then written back out as a string, so
			// original_json holds a string, not a nested object. Input that fails to parse
			// surfaces as a RuntimeException before any request.
			receipt.put("original_json", new JsonData(json).toString());
			receipt.put("signature", signature);
			params.put("receipt", receipt);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().receiveIapReceipt(body, authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call acceptWaiver(@NonNull String waiverId, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			params.put("waiverId", waiverId);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().acceptWaiver(body, authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Unlike removeWaiverTag, the callback receives a WaiverTagList from the server.
	 */
	public static Call addWaiverTag(String waiverId, @Nullable String tagName, BaseCallback<WaiverTagList> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("waiverId", waiverId);
		params.put("tagName", tagName);
		Call call = WaiverApp.getInstance().getApiService().tagWaiver(authHeader(), toJsonBody(params));
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call archiveWaivers(@NonNull String waiverId, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			JsonArray idArray = new JsonArray();
			idArray.add(waiverId);
			params.put("waiverIds", idArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().bulkArchive(body, authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * The title is always empty and the timestamp is sent in seconds, so time 61000 goes as 61.
	 * The Attachment result describes the new note.
	 */
	public static Call addNote(@NonNull String rid, @NonNull String note, long time, @Nullable BaseCallback<Attachment> callback) {
		Call call = WaiverApp.getInstance().getApiService().attachNote(rid, new ParamsBuilder()
			.add("title", "").add("content", note).add("timestamp", time / 1000).build());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Shared by the Map-based helpers. The Map is converted through JsonData and sent as a UTF-8
	 * JSON body.
	 */
	private static RequestBody toJsonBody(Map<String, Object> params) {
		JsonData data = new JsonData(params);
		return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
	}

	/**
	 * Sent without any token, so it can be used before login.
	 */
	public static Call checkEmailRegistered(@NonNull String email, @Nullable BaseCallback<CheckEmailRegisteredResponse> callback) {
		JsonData params = new JsonData();
		try {
			params.put("email", email);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().checkEmailRegistered(body);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call deleteWaivers(@NonNull String waiverId, @Nullable BaseCallback<EmptyResponse> callback) {
		JsonData params = new JsonData();
		try {
			JsonArray idArray = new JsonArray();
			idArray.add(waiverId);
			params.put("waiverIds", idArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
		Call call = WaiverApp.getInstance().getApiService().bulkDelete(body, authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call dismissSurvey(String surveyId, @Nullable BaseCallback<EmptyResponse> callback) {
		Call call = WaiverApp.getInstance().getApiService().dismissSurvey(new ParamsBuilder()
			.add("survey_id", surveyId).add("platform", "android").build());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * needToken chooses between the authorized and the plain download of the same URL. The
	 * callback gets the raw ResponseBody, to be read by the caller.
	 */
	public static Call downloadDocument(@NonNull String url, boolean needToken, @Nullable BaseCallback<ResponseBody> callback) {
		Call call;
		if (needToken) {
			call = WaiverApp.getInstance().getApiService().downloadUrlWithAuth(url, authHeader());
		} else {
			call = WaiverApp.getInstance().getApiService().downloadUrl(url);
		}
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getSurveys(@Nullable BaseCallback<SurveyList> callback) {
		Call call = WaiverApp.getInstance().getApiService().getSurveys();
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Builds a new OkHttpClient and a GET request with Cache-Control: no-cache, but does not run
	 * it. The caller must execute or enqueue the returned call, and no token is attached.
	 */
	public static okhttp3.Call newGetCall(@NonNull String url) {
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
			.url(url).method("GET", null)
			.header("Cache-Control", "no-cache").build();
		return client.newCall(request);
	}

	/**
	 * Passes the raw token as an argument, as deleteDevice does, rather than the Bearer header.
	 */
	public static Call getAccountInfo(BaseCallback callback) {
		Call call = WaiverApp.getInstance().getApiService().getAccountInfo(TokenStore.getToken());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getAnnouncements(@NonNull BaseCallback<List<LinkMessage>> callback) {
		Call call = WaiverApp.getInstance().getApiService().getAnnouncements(authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getAttachments(@NonNull String waiverId, @Nullable BaseCallback<Attachment.AttachmentsResponse> callback) {
		Call call = WaiverApp.getInstance().getApiService().getAttachments(waiverId);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getPendingWaiver(String templateId, BaseCallback callback) {
		Call call = WaiverApp.getInstance().getApiService().getPendingWaiver(templateId);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getProducts(@Nullable BaseCallback<Map<String, Map>> callback) {
		Call call = WaiverApp.getInstance().getApiService().getProducts(authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getSplashPageDetail(String id, BaseCallback<SplashPageDetail> callback) {
		Call call = WaiverApp.getInstance().getApiService().getSplashPageDetail(authHeader(), id);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getSplashPages(BaseCallback<SplashPages> callback) {
		Call call = WaiverApp.getInstance().getApiService().getSplashPages(authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getTemplateDetail(String templateId, BaseCallback callback) {
		// The second argument of getTemplate is always null here.
		Call call = WaiverApp.getInstance().getApiService().getTemplate(templateId, null);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Without a search term the query map stays empty, so the template list request carries no
	 * filter parameter.
	 */
	public static Call searchTemplateList(BaseCallback callback, @Nullable String searchTerm) {
		Map<String, Object> queryMap = new HashMap<>();
		if (!TextUtils.isEmpty(searchTerm)) {
			queryMap.put("filter", searchTerm);
		}
		Call call = WaiverApp.getInstance().getApiService().getTemplates(queryMap);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getTemplateSettings(String templateId, BaseCallback<TemplateSettings> callback) {
		Call call = WaiverApp.getInstance().getApiService().getTemplateSettings(authHeader(), templateId);
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Wraps the caller's callback instead of using nonNullCallback, so a returned token can be
	 * stored first. A null callback is allowed, because every forward is guarded.
	 */
	public static Call<GetTokenResponse> login(String username, String password, BaseCallback callback) {
		Call<GetTokenResponse> call =
			WaiverApp.getInstance().getApiService()
				.getToken(username, Md5Util.md5(password), DeviceIdUtil.getDeviceId());
		call.enqueue(new BaseCallback<GetTokenResponse>() {
			@Override
			public void onError(@NonNull Call<GetTokenResponse> call, @NonNull ErrorInfo error) {
				if (callback != null) {
					callback.onError(call, error);
				}
			}

			@Override
			public void onSuccess(@NonNull Call<GetTokenResponse> call, @NonNull GetTokenResponse result) {
				// An empty or null token leaves the stored one unchanged. setToken runs before the
				// caller's onSuccess, so authHeader and getToken calls made from that onSuccess
				// use the new value.
				if (!TextUtils.isEmpty(result.token)) {
					TokenStore.setToken(result.token);
				}
				if (callback != null) {
					callback.onSuccess(call, result);
				}
			}

			@Override
			public void onFinished() {
				if (callback != null) {
					callback.onFinished();
				}
			}
		});
		return call;
	}

	public static Call getDashboardStatus(@Nullable BaseCallback<UsageStats> callback) {
		Call call = WaiverApp.getInstance().getApiService().getDashboardStatus(authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	public static Call getAccountProfile(@Nullable BaseCallback<CompanyInfo> callback) {
		Call call = WaiverApp.getInstance().getApiService().getAccountProfile(authHeader());
		call.enqueue(nonNullCallback(callback));
		return call;
	}

	/**
	 * Guarantees that enqueue always gets a non-null callback. A null argument is replaced by a
	 * NullSafeCallback that wraps null and so ignores every event.
	 */
	public static <T> BaseCallback<T> nonNullCallback (BaseCallback<T> callback) {
		if (callback != null) {
			return callback;
		} else {
			return new NullSafeCallback<>(null);
		}
	}

	/**
	 * Joins "Bearer " with whatever TokenStore holds at the moment of the call. The header is read
	 * each time, so a token stored by login takes effect on the next request.
	 */
	private static String authHeader() {
		return "Bearer " + TokenStore.getToken();
	}

	/**
	 * Forwards each event to the wrapped callback, and when that is null it drops the event.
	 * nonNullCallback creates it only with null.
	 */
	private static class NullSafeCallback<T> extends BaseCallback<T> {

		@Nullable private BaseCallback<T> callback;

		public NullSafeCallback(@Nullable BaseCallback<T> callback) {
			this.callback = callback;
		}

		@Override
		public void onError(@NonNull Call<T> call, @NonNull ErrorInfo error) {
			if (callback != null) {
				callback.onError(call, error);
			}
		}

		@Override
		public void onSuccess(@NonNull Call<T> call, @NonNull T result) {
			if (callback != null) {
				callback.onSuccess(call, result);
			}
		}

		@Override
		public void onFinished() {
			if (callback != null) {
				callback.onFinished();
			}
		}
	}
}
