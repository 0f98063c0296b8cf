// Stand-in for AndroidAutoSize's R class (me.jessyan:autosize): its app_name is the app's own.
package me.jessyan.autosize;

public final class R {
    public static final class string {
        public static final int app_name = com.obmenia.waiverforever.R.string.app_name;
    }
}
