/*
 * Splits a document's JSON field list into sections at separator fields, builds a view for each
 * field and picture, and answers position queries over the sections that are not hidden. parse
 * creates the sections and their first views; buildViews later rebuilds one section's views from
 * its stored JSON items, and DocumentSection.setHidden calls it. Instances come only from parse,
 * since the constructor is private.
 */
package app.document;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obmenia.template.component.BaseView;
import com.obmenia.template.component.FieldViewFactory;
import com.obmenia.template.component.PictureView;
import com.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonData;

public class DocumentSections {
    public final List<DocumentSection> sections = new ArrayList<>();

    private DocumentSections() {
    }

    private static boolean isSeparator(JsonData item) {
        // Only a type of exactly separator_field starts a new section.
        return TextUtils.equals("separator_field", item.optString("type"));
    }

    public static void buildViews(@NonNull Context context, @NonNull DocumentSection documentSection) {
        // Views gather in a local list and replace section.views only after every item is built,
        // so an exception leaves the old views in place.
        List viewList = new ArrayList<>();

        try {
            for (int i = 0; i < documentSection.contentItems.size(); i++) {
                JsonData content = documentSection.contentItems.get(i);
                JsonData contentFieldJson = new JsonData(content.toString());

                // Fields the factory returns null for are skipped; pictures always get a
                // PictureView and follow all field views.
                BaseView contentFieldView = FieldViewFactory.create(context, contentFieldJson, false);
                if (contentFieldView != null) {
                    viewList.add(contentFieldView);
                }
            }

            for (int i = 0; i < documentSection.pictureItems.size(); i++) {
                JsonData content = documentSection.pictureItems.get(i);
                JsonData contentFieldJson = new JsonData(content.toString());

                PictureView contentFieldView = new PictureView(context, null);
                contentFieldView.setJSONObject(contentFieldJson);
                viewList.add(contentFieldView);
            }

            documentSection.views.clear();
            documentSection.views.addAll(viewList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public static DocumentSections parse(@NonNull Context context, @NonNull JsonData report_content) {
        DocumentSections documentSections = new DocumentSections();
        try {
            // This headerless section takes every field that comes before the first separator.
            DocumentSection block = new DocumentSection();
            block.header = null;
            documentSections.sections.add(block);

            JsonArray fieldList = report_content.getArray("doc_content");

            for (int i = 0; i < fieldList.length(); i++) {
                JsonData fieldJson = fieldList.getObject(i);

                // A separator is not kept as a field; it becomes the header and title source of a
                // new section that receives the fields after it.
                if (isSeparator(fieldJson)) {
                    block = new DocumentSection();
                    block.header = fieldJson;
                    block.title = fieldJson.optString("title_text");
                    documentSections.sections.add(block);
                    continue;
                }

                // 所有字段 JSON
                JsonData contentFieldJson = new JsonData(fieldJson.toString());

                // 显示视图
                BaseView contentFieldView = FieldViewFactory.create(context, contentFieldJson, false);
                // Only fields that yield a view are stored, keeping contentItems in step with
                // views: fields [text, separator, one the factory rejects] give section 0 one item
                // and section 1 none.
                if (contentFieldView != null) {
                    block.contentItems.add(fieldJson);
                    block.views.add(contentFieldView);
                }
            }

            if (report_content.has("doc_picture_list")) {
                if (documentSections.sections.isEmpty()) {
                    DocumentSection block2 = new DocumentSection();
                    block2.header = null;
                    documentSections.sections.add(block2);
                }
                // Every picture goes to the last section, the one after the final separator, or
                // the headerless first section when there is no separator.
                DocumentSection lastBlock = documentSections.sections.get(documentSections.sections.size() - 1);

                JsonArray docPictureList = report_content.getArray("doc_picture_list");
                for (int i = 0; i < docPictureList.length(); i++) {
                    JsonData contentFieldJson = docPictureList.optObject(i);
                    // Both keys are overwritten with empty strings on the stored item before its
                    // view is made.
                    contentFieldJson.putString("picture_data", "");
                    contentFieldJson.putString("timestamp", "");
                    lastBlock.pictureItems.add(contentFieldJson);

                    PictureView contentFieldView = new PictureView(context, null);
                    contentFieldView.setJSONObject(new JsonData(contentFieldJson.toString()));
                    lastBlock.views.add(contentFieldView);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing, and the sections built so far are returned.
            e.printStackTrace();
        }

        return documentSections;
    }

    @NonNull
    public DocumentSection getVisibleSection(int position) {
        // Position counts visible sections only: with [A, hidden B, C], position 1 returns C, and
        // a position at or past getVisibleCount() returns null.
        int index = 0;

        for (DocumentSection section : sections) {
            if (section.isHidden()) {
                continue;
            }

            if (index == position) {
                return section;
            }

            index++;
        }

        return null;
    }

    public int getVisibleCount() {
        int count = 0;

        for (DocumentSection section : sections) {
            count += section.isHidden() ? 0 : 1;
        }

        return count;
    }
}
