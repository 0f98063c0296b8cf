package l3;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.api.response.ErrorInfo;

import app.account.PictureSync;

/**
 * Told by a PictureSync how its upload ended.
 */
public interface PictureSyncListener {

    void onSyncPictureSuccess(@NonNull PictureSync waiverPicture);

    void onSyncPictureFailed(@NonNull PictureSync waiverPicture, @NonNull ErrorInfo errorInfo);
}
