/*
 * Per-template settings mapped from JSON, where the thank-you fields read the
 * deviceThankYouMessage keys; Serializable allows Java serialization.
 */
package com.obmenia.rn.tab.templates;

import com.obmenia.waiverforever.utils.KeepField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@KeepField
public class TemplateSettings implements Serializable {
    public boolean remoteSignEnabled;

    public boolean enablePreviewWaiverPdf;
    public boolean confirmBeforeSubmit;
    @SerializedName("deviceThankYouMessage")
    public String thankYouMessage;
    @SerializedName("deviceThankYouMessageDuration")
    public float thankYouMessageDuration;

    public int checkInLimit;
}
