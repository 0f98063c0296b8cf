/*
 * Wraps the list of surveys offered to the account. Each survey's status is matched
 * case-insensitively against "open" and "dismissed".
 */
package app.account;

import com.obmenia.waiverforever.utils.KeepField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@KeepField
public class SurveyList {
    public List<Survey> surveys;

    @KeepField
    public static class Survey {
        public String id;
        public String title;
        public String url;
        public String status;
        @SerializedName("reward_sheet")
        public String rewardSheet;

        /**
         * equalsIgnoreCase accepts null, so a survey with no status is neither open nor dismissed.
         */
        public boolean isOpen() {
            return "open".equalsIgnoreCase(status);
        }

        public boolean isDismissed() {
            return "dismissed".equalsIgnoreCase(status);
        }
    }
}
