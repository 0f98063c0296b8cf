package app.ui;

import com.obmenia.waiverforever.utils.PackageUtil;

public class ChannelUtils {

    /**
     * Every channel other than the two international stores (Google Play, Amazon) is a domestic
     * one, whose users accept the user agreement before the app starts.
     */
    public static boolean isDomesticChannel() {
        String channel = PackageUtil.getChannel();
        return !"google_play".equals(channel) && !"amazon".equals(channel);
    }
}
