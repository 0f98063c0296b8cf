/*
 * Gson-mapped usage figures: total usage, template and device counts, and per-day counts whose day
 * is given as an hour timestamp in seconds.
 */
package app.account;

import com.obmenia.waiverforever.utils.KeepField;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@KeepField
public class UsageStats {
    public int usage;

    @SerializedName("doc_count")
    public int templatesCount;

    @SerializedName("device_count")
    public int deviceCount;

    public List<DailyUsage> last7DaysUsage;

    @KeepField
    public static class DailyUsage {
        public int count;

        @SerializedName("_id")
        public HourTimestamp id;

        /**
         * Seconds are multiplied by 1000 as a long to get milliseconds, then formatted in the
         * default time zone. For example, 86400 becomes "1970-01-02" in UTC.
         */
        public String formatDay() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(id.timestampInSec * 1000));
        }
    }

    @KeepField
    public static class HourTimestamp {
        @SerializedName("full_hour_timestamp")
        public long timestampInSec;
    }
}
