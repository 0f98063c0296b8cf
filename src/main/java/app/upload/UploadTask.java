/*
 * Contract between UploadManager and its upload strategies: start begins one doc's upload,
 * isActive and isUploading report progress, and Callback2 receives the outcome.
 */
package app.upload;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.ResultDoc;

public interface UploadTask {

    boolean isUploading(long docRowId);

    boolean isActive();

    boolean start(@NonNull ResultDoc doc);

    interface Callback2 {

        void onError(@NonNull ResultDoc doc, @NonNull ErrorInfo errorInfo);

        void onComplete(@NonNull ResultDoc doc, @NonNull UploadTask task);

    }
}
