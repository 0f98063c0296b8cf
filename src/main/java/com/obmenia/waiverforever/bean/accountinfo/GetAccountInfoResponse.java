/*
 * Holds the account-info reply as Gson parses it: a pricing map keyed by plan strings, the current
 * and upcoming plan keys, and usage and bonus counts.
 */
package com.obmenia.waiverforever.bean.accountinfo;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@Keep
public class GetAccountInfoResponse {
    public HashMap<String, Plan> pricing;
    @SerializedName("current_plan")
    public String currentPlan;
    @SerializedName("upcoming_plan")
    public String upcomingPlan;
    public int usage;
    public int bonus;

    @Nullable
    public Plan getPlan() {
        if (pricing == null) {
            return null;
        }

        // Looks up the upcoming plan, not the current one, and returns null when that key is
        // absent.
        return pricing.get(upcomingPlan);
    }
}
