package base;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.dialog.ProgressDialogHelper;

/**
 * Base of the app's fragments: a progress dialog for long operations, string formatting, and
 * onShow when the fragment becomes the visible page.
 */
public class BaseFragment extends Fragment {
    private ProgressDialogHelper progressDialog;

    public void showLoading(@StringRes int message) {
        showLoading(getString(message), false);
    }

    public void showLoading(boolean cancelable) {
        showLoading(null, cancelable);
    }

    public void showLoading(@Nullable String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper(requireActivity());
        }
        progressDialog.showProgressCancelable(message, cancelable);
    }

    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }

    public String formatString(@StringRes int format, Object... args) {
        return getString(format, args);
    }

    /**
     * Called when a pager makes this fragment its visible page.
     */
    public void onShow() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onShow();
        }
    }
}
