/*
 * A stable slot that picks a strategy per doc: each start builds a fresh LegacyUploadTask or
 * ModernUploadTask, chosen by the doc's signed app version, and forwards to it.
 */
package app.upload;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.bean.ResultDoc;

public class UploadTaskProxy implements UploadTask {

    private final Callback2 callback;
    private UploadTask delegate;

    public UploadTaskProxy(@NonNull Callback2 callback) {
        this.callback = callback;
    }


    @Override
    public boolean start(@NonNull ResultDoc doc) {
        // docs signed by older app versions use the legacy upload flow
        if (doc.getSignedAppVersion() < 3220000) {
            delegate = new LegacyUploadTask(callback);
        } else {
            delegate = new ModernUploadTask(callback);
        }
        return delegate.start(doc);
    }

    @Override
    public boolean isUploading(long docRowId) {
        // Before the first start there is no delegate, so both checks return false and the slot
        // counts as idle.
        return delegate != null && delegate.isUploading(docRowId);
    }

    @Override
    public boolean isActive() {
        return delegate != null && delegate.isActive();
    }


}
