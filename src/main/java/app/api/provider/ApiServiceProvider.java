package app.api.provider;

import androidx.annotation.BinderThread;
import androidx.annotation.Nullable;

import app.api.service.WaiverApi;

/**
 * Called on a binder thread; callers must check the result for null before use.
 */
public interface ApiServiceProvider {

	/**
	 * Obtain the service.
	 *
	 * @return service, or {@code null}
	 */
	@BinderThread
	@Nullable
	WaiverApi getApiService();
}
