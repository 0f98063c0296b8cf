package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/**
 * Sharing the remote-sign QR code image: the file goes out as a content URI of the app's
 * FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @Test
    public void sharedImageIsHandedOutThroughTheFileProvider() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File image = new File(application.getExternalCacheDir(), "sign_qr_code_42.jpeg");
        image.createNewFile();

        ShareUtil.INSTANCE.share(application, new ShareUtil.ShareInfo(null, null, null,
                Collections.singletonList(image.getAbsolutePath())));

        Intent chooser = shadowOf(application).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.obmenia.waiverforever.file_provider", uri.getAuthority());
    }
}
