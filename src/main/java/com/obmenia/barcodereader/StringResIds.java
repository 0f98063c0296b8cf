/*
 * Copies two string resource ids of the app's R class into constants that this package reads.
 */
package com.obmenia.barcodereader;

import com.obmenia.waiverforever.R;

/**
 * The scanner's texts (ScanDelegateActivity).
 */
public final class StringResIds {
    public static final int scanFailed = R.string.scan_failed;
    public static final int cameraPermissionTip = R.string.camera_permission_tip;
}
