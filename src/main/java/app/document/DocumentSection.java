/*
 * Holds one block of a document: its separator header JSON, its field and picture JSON items, and
 * the views built from them, with the hidden flag stored inside the header.
 */
package app.document;

import android.content.Context;

import androidx.annotation.Nullable;

import com.obmenia.template.component.BaseView;
import com.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import json.JsonData;

/**
 * 文档块
 */
public class DocumentSection {
    @Nullable
    public JsonData header;
    public String title;
    public boolean dirty;

    // JSON 数据
    public final List<JsonData> contentItems = new ArrayList<>();
    public final List<JsonData> pictureItems = new ArrayList<>();

    // 显示视图
    public final List<BaseView> views = new ArrayList<>();

    public void setHidden(Context context, boolean hidden) {
        // An unchanged state means no header write and no view rebuild.
        if (isHidden() == hidden) {
            return;
        }

        try {
            header.putBoolean("hidden", hidden);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 隐藏时按已保存的 JSON 重建视图
        if (hidden) {
            // Dirty is cleared because the rebuilt views drop any edits; the rebuild still runs if
            // the header write threw.
            dirty = false;
            DocumentSections.buildViews(context, this);
        }
    }

    public boolean isHidden() {
        // A section with no header, like the first one parse creates, always reports visible.
        return header != null && header.optBoolean("hidden");
    }
}
