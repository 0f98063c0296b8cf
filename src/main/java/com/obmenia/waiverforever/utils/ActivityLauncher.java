package com.obmenia.waiverforever.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;

public class ActivityLauncher {

    public static boolean startActivity(@NonNull Context context, @NonNull Class<?> activityClass) {
        return startActivity(context, new Intent(context, activityClass));
    }

    /**
     * Returns false when no activity handles the intent.
     */
    public static boolean startActivity(@NonNull Context context, @NonNull Intent intent) {
        try {
            context.startActivity(withTask(context, intent));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void launch(@NonNull Context context, @NonNull Class<?> activityClass) {
        startActivity(context, activityClass);
    }

    public static void launch(@NonNull Context context, @NonNull Intent intent) {
        startActivity(context, intent);
    }

    /**
     * Opens the url in an app outside this one, usually the browser.
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(@NonNull Context context, @NonNull String to, @Nullable String subject, @Nullable String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        startActivity(context, intent);
    }

    /**
     * Views the file through the FileProvider of the given authority, with read access for the
     * viewer. Throws ActivityNotFoundException when no installed app views this type.
     */
    public static void open(@NonNull Context context, @NonNull String authority, @NonNull String path) {
        Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(withTask(context, intent));
    }

    /**
     * The store's page of the package, in whichever store app handles market: links.
     */
    public static boolean openAppMarket(@NonNull Context context, @NonNull String packageName) {
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * Hands a downloaded package to the system installer, through the app's FileProvider.
     */
    public static void install(@NonNull Context context, @NonNull String apkPath) {
        open(context, context.getPackageName() + ".file_provider", apkPath);
    }

    /**
     * The system's details screen of the package, where its permissions are granted.
     */
    public static void openAppSettings(@NonNull Context context, @NonNull String packageName) {
        startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }

    /**
     * Drops the fragments the system saved, for screens that add their fragments again in
     * onCreate. The rest of the saved state is kept.
     */
    @Nullable
    public static Bundle sanitizeSavedState(@Nullable Bundle savedState) {
        if (savedState != null) {
            Bundle components = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (components != null) {
                components.remove("android:support:fragments");
            }
        }
        return savedState;
    }

    /**
     * Outside an activity (the application, a service) there is no task to start in, so the
     * activity gets a new one.
     */
    private static Intent withTask(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
