package app.network;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.BusinessException;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.api.response.ResultResponse;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.login.LoginActivity;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import java.net.SocketTimeoutException;

import app.ui.AppContext;
import com.obmenia.waiverforever.utils.NetworkUtil;
import json.JsonData;
import crash.CrashLogger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns every Retrofit outcome into onSuccess or onError, followed by onFinished once per call;
 * onResponse routes all non-success cases through onFailure.
 */
public abstract class BaseCallback<T> implements Callback<T> {
    @Override
    public final void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        if (NetworkUtil.isNetworkConnected(AppContext.getApplication())) {
            // Crash logging is skipped while offline.
            CrashLogger.log(t);
        }

        if (t instanceof BusinessException) {
            ErrorInfo errorInfo = ((BusinessException) t).errorInfo;
            onError(call, errorInfo);

            // For session errors onError runs first, then the user is sent to login.
            if ("no_device_found".equalsIgnoreCase(errorInfo.code) ||
                    "unauthorized".equalsIgnoreCase(errorInfo.code) ||
                    "unauthorized".equalsIgnoreCase(errorInfo.msg)) {
                redirectToLogin();
            }
        } else {
            ErrorInfo errorInfo = new ErrorInfo();
            if (NetworkUtil.isNetworkConnected(AppContext.getApplication())) {
                if (t instanceof SocketTimeoutException)
                    errorInfo.code = "SOCKET_TIMEOUT";
                else
                    errorInfo.code = "NETWORK_ERROR";
                // getMessage() may be null, leaving msg unset.
                errorInfo.msg = t.getMessage();
            } else {
                errorInfo.code = "NO_NETWORK";
                errorInfo.msg = AppContext.getContextOrDefault().getString(R.string.network_unavailable);
            }
            onError(call, errorInfo);
        }

        onFinished();
    }

    @Override
    public final void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        // A non-null value here is always treated as an error JSON and never reaches onSuccess,
        // even when it parses.
        if (response.d() != null) {
            try {
                String body = response.d().string();
                ResultResponse resultResponse = new ResultResponse(new JsonData(body));
                onFailure(call, new BusinessException(resultResponse.code, resultResponse.errorMsg));
            } catch (Exception e) {
                e.printStackTrace();
                // On parse failure the code depends on response.e(): true gives "UNKNOWN", false
                // gives "HTTP_ERROR" with response.b() in the message.
                if (response.e()) {
                    onFailure(call, new BusinessException("UNKNOWN","invalid error body"));
                } else {
                    onFailure(call, new BusinessException("HTTP_ERROR","error http response code " + response.b()));
                }
            }
        } else if (response.a() == null) {
            onFailure(call, new BusinessException("EMPTY_RESPONSE_BODY","response body is empty"));
        } else if (response.e()) {
            onSuccess(call, response.a());
            // onFinished is called here because this path bypasses onFailure, which calls it
            // otherwise.
            onFinished();
        } else {
            onFailure(call, new BusinessException("HTTP_ERROR","error http response code " + response.b()));
        }
    }

    private void redirectToLogin() {
        if (!LoginManager.instance.isLoggedIn()) return;

        TokenStore.clearTokens();
        // Tokens are cleared even when mode is 2; only the login screen is skipped then.
        if (DocumentActivity.mode == 2) return;

        LoginActivity.start(AppContext.getApplication(),
                SharedPrefUtils.getString(AppContext.getApplication(), "username", ""), null, 2);
    }

    public void onError(@NonNull Call<T> call, @NonNull ErrorInfo errorInfo) {
    }

    public void onFinished() {
    }

    public abstract void onSuccess(@NonNull Call<T> call, @NonNull T response);
}
