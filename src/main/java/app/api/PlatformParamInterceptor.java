/*
 * OkHttp interceptor that adds a platform=android field to form and multipart request bodies
 * before forwarding the request. intercept passes the current body to rewriteBody, which picks a
 * builder by body type. A null result means the body type is not handled, and the request goes on
 * unchanged.
 */
package app.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PlatformParamInterceptor implements Interceptor
{
	@Nullable
	private RequestBody rewriteBody(@Nullable RequestBody body)
	{
		if (body instanceof FormBody formBody) {
			return addPlatformToForm(formBody);
		}

		if (body instanceof MultipartBody multipartBody) {
			return addPlatformToMultipart(multipartBody);
		}

		// Null covers requests with no body and any body type other than form or multipart, such
		// as JSON.
		return null;
	}

	@NonNull
	private FormBody addPlatformToForm(@NonNull FormBody body)
	{
		// Drop any existing platform field, then append our own.
		FormBody.Builder builder = new FormBody.Builder();
		int size = body.size();

		for (int i = 0; i < size; ++i) {
			// Filtering first leaves a single platform field: a=1&platform=ios becomes
			// a=1&platform=android.
			if (!TextUtils.equals("platform", body.name(i))) {
				builder.add(body.name(i), body.value(i));
			}
		}

		builder.add("platform", "android");

		return builder.build();
	}

	@NonNull
	private MultipartBody addPlatformToMultipart(@NonNull MultipartBody body)
	{
		// Copy all existing parts, then append the platform field.
		MultipartBody.Builder builder = new MultipartBody.Builder(body.boundary());
		// Copying the type keeps the original multipart subtype instead of the builder's default.
		builder.setType(body.type());

		for (MultipartBody.Part part : body.parts()) {
			builder.addPart(part);
		}

		builder.addFormDataPart("platform", "android");

		return builder.build();
	}

	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();
		RequestBody oldBody = request.body();
		RequestBody newBody = rewriteBody(oldBody);
		Request actualRequest;

		if (newBody != null) {
			// Only the body changes; the verb, URL and headers carry over from the original
			// request.
			actualRequest = request.newBuilder()
				.method(request.method(), newBody)
				.build();
		} else {
			actualRequest = request;
		}

		return chain.proceed(actualRequest);
	}
}
