/*
 * Ties a callback to an Activity or Fragment, and forwards success, finish and error display only
 * while that host is alive: an Activity that is not destroyed, or a Fragment that is still added.
 * The base onSuccess and onFinished are final, so subclasses override onAttachedSuccess and
 * onAttachedFinished instead.
 */
package app.network;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.utils.NetworkUtil;

import retrofit2.Call;
import app.ui.AppContext;
import app.ui.ToastUtils;

public abstract class LifecycleCallback<T> extends BaseCallback<T> {

	private final Object attached;

	public LifecycleCallback(@NonNull Fragment fragment) {
		this.attached = fragment;
	}

	public LifecycleCallback(@NonNull Activity activity) {
		this.attached = activity;
	}

	/**
	 * Throws unless given a Fragment or Activity, so isAttached never reaches its last branch.
	 */
	public LifecycleCallback(@NonNull Object attached) {
		if (attached instanceof Fragment || attached instanceof Activity)
			this.attached = attached;
		else
			throw new RuntimeException("attached must be Fragment or Activity");
	}

	private boolean isAttached() {
		if (attached instanceof Activity)
			return !((Activity) attached).isDestroyed();
		else if (attached instanceof Fragment)
			return ((Fragment) attached).isAdded();
		else
			return true;
	}

	public void onAttachedSuccess(@NonNull Call<T> call, @NonNull T response) {
	}

	public void onAttachedFinished() {
	}

	@Override
	public void onError(@NonNull Call<T> call, @NonNull ErrorInfo errorInfo) {
		super.onError(call, errorInfo);
		if (isAttached())
			showError(call, errorInfo);
	}

	public void showError(@NonNull Call<T> call, @NonNull ErrorInfo errorInfo) {
		// BaseCallback sets NO_NETWORK only while offline, so such an error shows a toast only if
		// the network is back when this check runs.
		if (!TextUtils.isEmpty(errorInfo.getErrorMsg()) && NetworkUtil.isNetworkConnected(AppContext.getApplication())) {
			ToastUtils.showShort(errorInfo.getErrorMsg());
		}
	}

	@Override
	public final void onSuccess(@NonNull Call<T> call, @NonNull T response) {
		if (isAttached())
			onAttachedSuccess(call, response);
	}

	@Override
	public final void onFinished() {
		if (isAttached())
			onAttachedFinished();
	}
}
