/*
 * Account organization bean whose equality and hash depend on id alone, so entries with the same
 * id but different names compare equal, and two null ids match; Gson fills name from
 * organization_name.
 */
package com.obmenia.waiverforever.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Organization implements Serializable {
    public String id;

    @SerializedName("organization_name")
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Organization that = (Organization) o;
        return TextUtils.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
