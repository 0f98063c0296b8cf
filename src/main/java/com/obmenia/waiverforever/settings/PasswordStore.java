/*
 * Keeps the app passcode in shared preferences under "_app_password" as the result of Md5Util.md5,
 * never as the typed digits. A null or empty value stores null, which clears it. checkPasscode
 * hashes its input and compares the two strings. hasPasscode only tests that something non-empty
 * is stored.
 */
package com.obmenia.waiverforever.settings;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.waiverforever.utils.Md5Util;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

public class PasswordStore {

    public static void setPasscode(Context context, String passcode) {
        String pass = TextUtils.isEmpty(passcode) ? null : Md5Util.md5(passcode);
        SharedPrefUtils.setString(context, "_app_password", pass);
    }

    public static boolean checkPasscode(Context context, String passcode) {
        String savedPasscode = SharedPrefUtils.getString(context, "_app_password", null);
        String currentPasscode = Md5Util.md5(passcode);
        return TextUtils.equals(savedPasscode, currentPasscode);
    }

    public static boolean hasPasscode(Context context) {
        return !TextUtils.isEmpty(SharedPrefUtils.getString(context, "_app_password", null));
    }
}
