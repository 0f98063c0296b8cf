package resetpassword;

/**
 * The password-reset screen as its presenter drives it.
 */
public interface ResetPasswordView {
    void showLoading();

    void hideLoading();

    void showTip(String message);

    /**
     * The reset mail went out to mailOfBackup.
     */
    void onResetSuccess(String mailOfBackup);
}
