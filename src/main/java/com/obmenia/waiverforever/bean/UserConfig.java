/*
 * Holds the signed-in user's profile and account settings as parsed by Gson, with snake_case keys
 * mapped to fields. Permission checks read permissionMap through one helper that defaults to
 * "true", so a missing map or key grants the permission. Account status and cancel time come from
 * the loose other map. Time fields stored in seconds are converted to milliseconds.
 * getOrganization matches account against the ids in organizations.
 */
package com.obmenia.waiverforever.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.ui.NumberParser;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@Keep
public class UserConfig {
    /**
     * Values are compared to this case-insensitively after toString, so Boolean true and the
     * string "TRUE" both match.
     */
    private static final String TRUE = "true";

    public String account;

    @SerializedName("username")
    public String name;

    @SerializedName("api_key")
    public String token;

    @SerializedName("permission_map")
    public Map<String, Object> permissionMap;

    @SerializedName("last_web_login")
    public long lastWebLoginTimeInSecond;

    @SerializedName("is_main_admin")
    public boolean isMainAdmin;
    @Nullable
    @SerializedName("available_accounts")
    public List<Organization> organizations;
    @Nullable
    public Map<String, Object> other;
    @SerializedName("register_time")
    private String mRegisterTime;
    @SerializedName("verified")
    @Nullable
    private Boolean mVerified;

    /**
     * Returns defaultValue when the map is null or the key is absent; present values go through
     * toString.
     */
    private String getPermissionValueAsString(String key, String defaultValue) {
        Object valObj = permissionMap == null ? null : permissionMap.get(key);
        return valObj != null ? valObj.toString() : defaultValue;
    }

    /**
     * A missing value gives 0; otherwise it is parsed as a double, truncated to whole seconds,
     * then scaled, so "12.9" becomes 12 and then 12000.
     */
    public long getCancelTimeInMillis() {
        Object valObj = other == null ? null : other.get("account_estimate_cancel_timestamp");
        if (valObj == null) return 0;
        long cancelTimeInMillis = (long) NumberParser.parseDouble(valObj.toString(), 0L);
        cancelTimeInMillis *= 1000L;
        return cancelTimeInMillis;
    }

    /**
     * Returns null without a list, with an empty account, or when no organization id equals
     * account.
     */
    @Nullable
    public Organization getOrganization() {
        if (organizations != null && !TextUtils.isEmpty(account)) {
            for (Organization one : organizations) {
                if (account.equals(one.id)) {
                    return one;
                }
            }
        }
        return null;
    }

    /**
     * Only a value whose text is true, ignoring case, counts; null or any other text gives false.
     */
    public boolean isSuspended() {
        Object valObj = other == null ? null : other.get("account_suspended");
        String value = valObj == null ? null : valObj.toString();
        return TRUE.equalsIgnoreCase(value);
    }

    public boolean willBeSuspended() {
        Object valObj = other == null ? null : other.get("account_will_be_suspended");
        String value = valObj == null ? null : valObj.toString();
        return TRUE.equalsIgnoreCase(value);
    }

    // 是否可以编辑模版
    public boolean canEditTemplate() {
        return TRUE.equalsIgnoreCase(getPermissionValueAsString("template_editing", TRUE));
    }

    // 是否可以编辑 waiver
    public boolean canEditWaiver() {
        return TRUE.equalsIgnoreCase(getPermissionValueAsString("waiver_editing", TRUE));
    }

    // 是否可查看 waiver，默认可查看
    public boolean canViewWaiver() {
        return TRUE.equalsIgnoreCase(getPermissionValueAsString("view_waiver", TRUE));
    }

    /**
     * register_time is a seconds string; an unparseable value gives 0.
     */
    public long getRegisterTime() {
        long time = NumberParser.parseLong(mRegisterTime, 0);
        return time * 1000;
    }

    /**
     * An absent verified flag counts as verified.
     */
    public boolean isVerified() {
        return (mVerified == null || mVerified);
    }

    /**
     * True only for the main admin when no web login time above zero has been recorded.
     */
    public boolean needShowOnBoarding() {
        return lastWebLoginTimeInSecond <= 0 && isMainAdmin;
    }
}
