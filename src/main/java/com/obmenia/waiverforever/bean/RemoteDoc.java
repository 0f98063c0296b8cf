/*
 * Represents a signed waiver document as received from the server, parsed by Gson from JSON with
 * snake_case keys mapped to fields. createFrom rewrites the signed_doc value before parsing. The
 * raw signed_doc text then serves as the content JSON and as the source of the template id.
 * getOptions builds the action menu from the archived, state, source and attachment fields, then
 * trims it by the current user's edit permission read through CurrentUser. canEditNote and
 * canEditTag use the same permission and lock archived documents.
 */
package com.obmenia.waiverforever.bean;

import user.CurrentUser;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.SignedDocSource;
import app.ui.CollectionUtils;
import app.ui.JsonParser;

import com.obmenia.rn.tab.templates.OnlineDoc;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import json.JsonData;

@Keep
public class RemoteDoc implements SignedDocSource {

    /**
     * Rewrites signed_doc with the value JsonData.getString returns, serialises the whole object
     * again, and lets JsonParser bind that text to the fields below.
     */
    public static RemoteDoc createFrom(String json) {
        JsonData jsonData = new JsonData(json);
        String signedDoc = jsonData.getString("signed_doc");
        jsonData.put("signed_doc", signedDoc);
        json = jsonData.toString();
        return JsonParser.fromJson(json, RemoteDoc.class);
    }

    @SerializedName("checked_in")
    public boolean checkedIn;
    @Nullable
    @SerializedName("checked_in_timestamps")
    public List<String> checkedInTimestamps;
    @SerializedName("check_in_limit")
    public int checkInLimit;
    public boolean deleted; // 是否是删除的waiver
    public boolean archived;
    @SerializedName("has_pdf")
    public boolean hasPDF;
    public String note;
    public String source;
    /**
     * Expiry in epoch seconds, as isExpired reads it; zero or less means the document never
     * expires.
     */
    @SerializedName("expired_timestamp")
    public long expiredTime;
    @SerializedName("picture_list")
    public List<Map> pictures;
    @SerializedName("signed_doc")
    public String signedDoc;
    public String state;
    /**
     * Exposed only through getSignedDocKey.
     */
    @SerializedName("signed_doc_key")
    private String mSignedKey;
    @Nullable
    public List<OnlineDoc.WaiverTag> tags;

    /**
     * Archived documents are never editable, whatever the user's permission.
     */
    public boolean canEditNote() {
        return !archived && CurrentUser.getConfig().canEditWaiver();
    }

    /**
     * Same rule as canEditNote: archived locks tag editing, otherwise the edit permission decides.
     */
    public boolean canEditTag() {
        return !archived && CurrentUser.getConfig().canEditWaiver();
    }

    /**
     * The raw signed_doc string is handed out unchanged as the content JSON.
     */
    @Override
    @NonNull
    public String getContentJSON() {
        return signedDoc;
    }

    public void setContentJSON(@NonNull String json) {

    }

    @Nullable
    @Override
    public String getSignedDocKey() {
        return mSignedKey;
    }

    /**
     * Parses signedDoc on every call and reads its account key as the template id.
     */
    @Nullable
    public String getTemplateId() {
        return new JsonData(this.signedDoc).getString("account");
    }

    /**
     * Picks the base list by archived first, so an archived document gets that branch whatever its
     * state; otherwise by state, and an unknown state adds nothing. Three common actions are then
     * appended to every list. For example an accepted document with a PDF yields attachmentList,
     * attachPicture, download, editNote, editTags, archive, checkInHistory, setExpiration, renew.
     */
    @NonNull
    @Override
    public List<OnlineDoc.WaiverAction> getOptions() {
        List<OnlineDoc.WaiverAction> actions = new ArrayList<>();
        if (archived) {
            actions.add(OnlineDoc.WaiverAction.attachmentList);
            if (!TextUtils.isEmpty(note)) {
                actions.add(OnlineDoc.WaiverAction.editNote);
            }
            if (!CollectionUtils.isEmpty(tags)) {
                actions.add(OnlineDoc.WaiverAction.editTags);
            }
            actions.add(OnlineDoc.WaiverAction.restore);
            actions.add(OnlineDoc.WaiverAction.delete);
        } else if ("accepted".equals(state)) {
            actions.add(OnlineDoc.WaiverAction.attachmentList);
            actions.add(OnlineDoc.WaiverAction.attachPicture);
            if (hasPDF) {
                actions.add(OnlineDoc.WaiverAction.download);
            }
            actions.add(OnlineDoc.WaiverAction.editNote);
            actions.add(OnlineDoc.WaiverAction.editTags);
            actions.add(OnlineDoc.WaiverAction.archive);
        } else if ("revoked".equals(state)) {
            actions.add(OnlineDoc.WaiverAction.attachmentList);
            actions.add(OnlineDoc.WaiverAction.reinstate);
            actions.add(OnlineDoc.WaiverAction.editNote);
            actions.add(OnlineDoc.WaiverAction.archive);
        } else if ("pending".equals(state)) {
            actions.add(OnlineDoc.WaiverAction.attachmentList);
            actions.add(OnlineDoc.WaiverAction.attachPicture);
            actions.add(OnlineDoc.WaiverAction.accept);
            // Revoke is offered for pending documents only when source equals WF_REQUEST_SIGN.
            if ("WF_REQUEST_SIGN".equals(source)) {
                actions.add(OnlineDoc.WaiverAction.revoke);
            }
            actions.add(OnlineDoc.WaiverAction.editNote);
            actions.add(OnlineDoc.WaiverAction.archive);
        }
        actions.add(OnlineDoc.WaiverAction.checkInHistory);
        actions.add(OnlineDoc.WaiverAction.setExpiration);
        actions.add(OnlineDoc.WaiverAction.renew);

        // 权限不足时去除操作项
        if (!CurrentUser.getConfig().canEditWaiver()) {
            // Walks backwards so remove(i) never shifts an unvisited item into the current slot.
            // Without edit permission, editNote, editTags and attachmentList survive only if there
            // is a note, tags or pictures, download always survives, and every other action goes.
            // The accepted list above with a note, no tags and no pictures shrinks to download and
            // editNote.
            for (int i = actions.size() - 1; i >= 0; i--) {
                OnlineDoc.WaiverAction action = actions.get(i);
                if (action == OnlineDoc.WaiverAction.editNote) {
                    if (TextUtils.isEmpty(note)) {
                        actions.remove(i);
                    }
                } else if (action == OnlineDoc.WaiverAction.setExpiration) {
                    actions.remove(i);
                } else if (action == OnlineDoc.WaiverAction.editTags) {
                    if (CollectionUtils.isEmpty(tags)) {
                        actions.remove(i);
                    }
                } else if (action == OnlineDoc.WaiverAction.attachmentList) {
                    if (CollectionUtils.isEmpty(pictures)) {
                        actions.remove(i);
                    }
                } else if (action != OnlineDoc.WaiverAction.download) {
                    actions.remove(i);
                }
            }
        }
        return actions;
    }

    /**
     * Compares whole seconds: with expiredTime 100, a clock of 100999 ms gives 100 and counts as
     * expired.
     */
    public boolean isExpired() {
        return expiredTime > 0 && System.currentTimeMillis() / 1000 >= expiredTime;
    }
}
