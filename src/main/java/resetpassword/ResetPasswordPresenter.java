package resetpassword;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;

import app.api.WaiverApi;
import app.network.BaseCallback;
import retrofit2.Call;

/**
 * Asks the backend to mail a password-reset link to an account's email.
 */
public class ResetPasswordPresenter {
    private final ResetPasswordView view;

    public ResetPasswordPresenter(ResetPasswordView view) {
        this.view = view;
    }

    /**
     * A failure shows the server's message as a tip; success hands the email to the view.
     */
    public void requestReset(String email) {
        view.showLoading();
        WaiverApi.requestPasswordReset(email, new BaseCallback<EmptyResponse>() {
            @Override
            public void onSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse response) {
                view.onResetSuccess(email);
            }

            @Override
            public void onError(@NonNull Call<EmptyResponse> call, @NonNull ErrorInfo error) {
                view.showTip(error.getErrorMsg());
            }

            @Override
            public void onFinished() {
                view.hideLoading();
            }
        });
    }
}
