/*
 * Describes one priced plan as Gson reads it from the pricing map: a monthly flag, availability
 * flags, waiver, sheet and device limits, and the base and roll-over prices. @Keep stops the
 * shrinker from renaming the fields that Gson matches by name.
 */
package com.obmenia.waiverforever.bean.accountinfo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Plan {
    public boolean monthly;
     public boolean active;
    @SerializedName("display_name")
    public String displayName;
    @SerializedName("multiple_waiver")
    public int multipleWaiver;
    @SerializedName("trial_plan")
    public boolean trialPlan;
    public boolean selectable;
    @SerializedName("allow_waiver_editing")
    public boolean allowWaiverEditing;
    @SerializedName("sheet_count")
    public int sheetCount;
    @SerializedName("device_count")
    public int deviceCount;
    @SerializedName("roll_over")
    public boolean rollOver;
    @SerializedName("roll_over_price")
    public double rollOverPrice;
    public double price;
}
