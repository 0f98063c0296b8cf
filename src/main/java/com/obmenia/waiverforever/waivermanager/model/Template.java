/*
 * Data model for a document template. id, docKey and title are fixed at creation, while the flags,
 * tags, timestamps and display fields stay mutable. Equality and hashing use only id, so two
 * templates with the same id match in sets and maps whatever their other fields hold.
 */
package com.obmenia.waiverforever.waivermanager.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

@Keep
public class Template {
    public final String id;
    public final String docKey;
    public final String title;
    public boolean isDisabled;
    public boolean isMainTemplate;
    @Nullable
    public List<String> tags;
    public long updatedTimestamp;
    public String lastDocKey;
    public int iconResId;
    public int color;

    public Template(String id, String docKey, String title) {
        this.id = id;
        this.docKey = docKey;
        this.title = title;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Template)) {
            return false;
        }

        Template other = (Template) obj;
        return TextUtils.equals(other.id, this.id);
    }

    @Override
    public int hashCode() {
        // Requires a non-null id. It stays consistent with equals because both look only at id.
        return id.hashCode();
    }

    public String getTitleAbbr() {
        if(TextUtils.isEmpty(this.title)) return "";

        String abbr = "";
        // Splitting on single spaces leaves empty strings wherever there are repeated spaces, and
        // the loop skips them.
        String[] words = this.title.split(" ");
        for (String word : words) {
            if (word.length() == 0) continue;
            abbr += word.substring(0, 1);
            // Stops at five letters. Example: "Summer Camp Waiver" gives "SCW", while a seven-word
            // title keeps only its first five initials.
            if(abbr.length() == 5) break;
        }
        return abbr;
    }
}
