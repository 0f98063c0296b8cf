/*
 * Models a signed document mapped from JSON, with its state flags, form fields, tags and source,
 * and derives what list screens need from it. getShowItems turns name, email and phone fields into
 * display lines and caches them. getName picks the first name field. getActions chooses actions
 * from the archived flag, state and source, then trims them by the current user's edit permission.
 * WaiverField orders fields by type, and WaiverAction holds each action's title, icon, color and
 * sort order as shared constants.
 */
package com.obmenia.rn.tab.templates;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.KeepField;
import com.obmenia.waiverforever.utils.WaiverUtil;
import com.obmenia.waiverforever.utils.Joiner;
import com.google.gson.annotations.SerializedName;

import user.CurrentUser;
import app.ui.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.Mobile;

@KeepField
public class OnlineDoc {

    /**
     * String constants compared against state with equals; the annotation type serves only as a
     * holder for them.
     */
    public @interface Status {
        String ALL = "";
        String PENDING = "pending";
        String ACCEPT = "accepted";
        String ARCHIVED = "archived";
        String REVOKED = "revoked";
        String EXPIRED = "expired";
    }

    /**
     * Values of source. In this class only WF_REQUEST_SIGN is checked, where it allows revoke on
     * pending documents.
     */
    public @interface Source {
        String WF_ANDROID_APP = "WF_ANDROID_APP";
        String WF_IOS_APP = "WF_IOS_APP";
        String WF_REMOTE_SIGN = "WF_REMOTE_SIGN";
        String WF_REQUEST_SIGN = "WF_REQUEST_SIGN";
        String EMBED_WAIVER_WIDGET = "EMBED_WAIVER_WIDGET";
    }

    public String id;

    /**
     * Compared against Status values in getActions. The archived flag is checked first, so an
     * archived document never gets the state-based actions.
     */
    public String state;
    public boolean expired;
    public boolean archived;

    public String note;

    public long datetime;

    @SerializedName("data")
    public List<WaiverField> fields;

    public List<WaiverTag> tags;

    public String source;

    @SerializedName("template_id")
    public String templateId;

    /**
     * Filled by the first getShowItems call and never cleared. With fields null at that call the
     * cache stays empty, even if fields is set later.
     */
    private List<String> mShowItems;

    @NonNull
    public List<String> getShowItems() {
        if (mShowItems != null) {
            // Copies are returned so callers cannot alter the cache.
            return new ArrayList<>(mShowItems);
        }

        mShowItems = new ArrayList<>();
        if (fields == null) {
            return new ArrayList<>(mShowItems);
        }

        // A copy is sorted so fields keeps its order. Collections.sort is stable, so fields of one
        // type keep their relative order: names first, then emails, phones, and all others.
        List<WaiverField> snapTypes = new ArrayList<>(fields);
        Collections.sort(snapTypes);
        for (WaiverField field : snapTypes) {
            String showItem = null;
            if ("name_field".equals(field.type)) {
                showItem = formatName(field);
            } else if ("phone_field".equals(field.type)) {
                showItem = field.phone;

                if (!TextUtils.isEmpty(field.countryCode) && !TextUtils.isEmpty(showItem)) {
                    // The code looked up for the region in countryCode goes in front, giving
                    // "+<code> <phone>". The prefix is added only when both values are non-empty.
                    showItem = "+" + Mobile.getCountryCodeForRegion(field.countryCode) + " " + showItem;
                }
            } else if ("email_field".equals(field.type)) {
                showItem = field.email;
            }

            // Null or empty lines are dropped, including a name whose parts are all empty.
            if (!TextUtils.isEmpty(showItem)) {
                mShowItems.add(showItem);
            }
        }

        return new ArrayList<>(mShowItems);
    }

    private String formatName(WaiverField field) {
        List<String> nameItems = new ArrayList<>();
        // Format "2" uses the single full name. Any other format builds first, optional middle and
        // last, and format "1" reverses that order. Example: first "Ann", last "Lee", no middle,
        // format "1" gives "Lee Ann".
        if ("2".equals(field.format)) {
            nameItems.add(field.fullName);
        } else {
            nameItems.add(field.firstName);

            if (field.showMiddleName) {
                nameItems.add(field.middleName);
            }
            nameItems.add(field.lastName);

            if ("1".equals(field.format)) {
                Collections.reverse(nameItems);
            }
        }

        // Walking backwards lets empty parts be removed without shifting indices that are still to
        // be checked.
        for (int i = nameItems.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(nameItems.get(i))) {
                nameItems.remove(i);
            }
        }

        return nameItems.isEmpty() ? null : Joiner.on(" ").joinIterable(nameItems);
    }

    @Nullable
    public String getName() {
        if (fields == null) {
            return null;
        }
        // Uses the unsorted field order and returns only the first-name part, which may itself be
        // null.
        for (WaiverField field : fields) {
            if ("name_field".equals(field.type)) {
                return field.firstName;
            }
        }
        return null;
    }

    @NonNull
    public List<WaiverAction> getActions() {
        List<WaiverAction> actions = new ArrayList<>();
        // On archived documents, note and tag editing are offered only when a note or tags already
        // exist.
        if (archived) {
            if (!TextUtils.isEmpty(note)) {
                actions.add(WaiverAction.editNote);
            }
            if (!CollectionUtils.isEmpty(tags)) {
                actions.add(WaiverAction.editTags);
            }

            actions.add(WaiverAction.delete);
            actions.add(WaiverAction.restore);
        } else if (Status.ACCEPT.equals(state)) {
            actions.add(WaiverAction.download);
            actions.add(WaiverAction.archive);
            actions.add(WaiverAction.editNote);
            actions.add(WaiverAction.editTags);
        } else if (Status.REVOKED.equals(state)) {
            actions.add(WaiverAction.reinstate);
            actions.add(WaiverAction.archive);
            actions.add(WaiverAction.editNote);
        } else if (Status.PENDING.equals(state)) {
            actions.add(WaiverAction.accept);

            if (Source.WF_REQUEST_SIGN.equals(source)) {
                actions.add(WaiverAction.revoke);
            }

            actions.add(WaiverAction.archive);
            actions.add(WaiverAction.editNote);
        }

        // Without edit permission only download and non-empty note/tags remain
        if (!CurrentUser.get().canEditWaiver()) {
            // Removal runs backwards so indices below i stay valid. Example: an accepted document
            // with a note and no tags keeps download and editNote.
            for (int i = actions.size() - 1; i >= 0; i--) {
                WaiverAction action = actions.get(i);
                if (action == WaiverAction.editNote) {
                    if (TextUtils.isEmpty(note)) {
                        actions.remove(i);
                    }
                } else if (action == WaiverAction.editTags) {
                    if (CollectionUtils.isEmpty(tags)) {
                        actions.remove(i);
                    }
                } else if (action != WaiverAction.download) {
                    actions.remove(i);
                }
            }
        }

        // The list is in insertion order; WaiverAction compares by order when callers need it
        // sorted.
        return actions;
    }

    /**
     * Same test as isEditAllowed: not archived, and the current user may edit.
     */
    public boolean isEditable() {
        return !archived
                && CurrentUser.get().canEditWaiver();
    }

    public boolean isEditAllowed() {
        return !archived && CurrentUser.get().canEditWaiver();
    }

    public String getStateLabel(Context context) {
        return WaiverUtil.localizeStatus(context, state);
    }

    /**
     * One form field of a document. Which values are filled depends on type, and format and
     * showMiddleName steer formatName.
     */
    @KeepField
    public static class WaiverField implements Comparable<WaiverField> {
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("middle_name")
        public String middleName;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("show_middle_name")
        public boolean showMiddleName;
        @SerializedName("full_name")
        public String fullName;
        public String type;
        @SerializedName("initial_text")
        public String initialText;
        public String format;

        public String email;
        public String phone;

        public String age;

        @SerializedName("custom_country_code")
        public String countryCode;

        /**
         * Rank used for sorting: name 0, email 1, phone 2, and anything else, including a null
         * type, 3.
         */
        public int getTypeOrder() {
            if ("name_field".equals(type)) {
                return 0;
            } else if ("email_field".equals(type)) {
                return 1;
            } else if ("phone_field".equals(type)) {
                return 2;
            }

            return 3;
        }

        @Override
        public int compareTo(WaiverField o) {
            // Ranks lie between 0 and 3, so the subtraction cannot overflow.
            return this.getTypeOrder() - o.getTypeOrder();
        }
    }

    @KeepField
    public static class WaiverTag {
        public String id;
        public String name;
    }

    /**
     * One action with a title string, an icon (0 where none is set), an ARGB color, an input flag
     * and a sort order. Instances are shared constants compared by identity.
     */
    public static class WaiverAction implements Comparable<WaiverAction> {

        /**
         * Static fields may precede the constructors. editNote, editTags and renew are the only
         * actions marked as needing input.
         */
        public final static WaiverAction editNote = new WaiverAction(R.string.edit_note, 0, 0xFF8D8D8D, true, 300);
        public final static WaiverAction editTags = new WaiverAction(R.string.edit_tags, 0, 0xFF8D8D8D, true, 301);

        public final int titleRes;
        public final int iconRes;

        public final int color;
        public final boolean requiresInput;

        /**
         * Orders fall in bands, from attachments at 100 up to renew at 1001, and compareTo sorts
         * by them.
         */
        public final int order;

        public WaiverAction(int titleRes, int iconRes, int color, int order) {
            this(titleRes, iconRes, color, false, order);
        }

        public WaiverAction(int titleRes, int iconRes, int color, boolean requiresInput, int order) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.color = color;

            this.requiresInput = requiresInput;

            this.order = order;
        }

        public final static WaiverAction attachmentList = new WaiverAction(R.string.attachment_list, 0, 0xFF8D8D8D, 100);
        public final static WaiverAction attachPicture = new WaiverAction(R.string.attach_picture, 0, 0xFF8D8D8D, 101);

        public final static WaiverAction download = new WaiverAction(R.string.download, R.drawable.ic_waiver_download, 0xFFFE9500, 200);
        public final static WaiverAction restore = new WaiverAction(R.string.restore, R.drawable.ic_waiver_restore, 0xFF8D8D8D, 201);
        public final static WaiverAction reinstate = new WaiverAction(R.string.reinstate, R.drawable.ic_waiver_reinstate, 0xFF8D8D8D, 202);

        public final static WaiverAction accept = new WaiverAction(R.string.accept, R.drawable.ic_waiver_accept, 0xFF37CF79, 250);
        public final static WaiverAction revoke = new WaiverAction(R.string.revoke, R.drawable.ic_waiver_revoke, 0xFFC7C7CC, 251);

        public final static WaiverAction setExpiration = new WaiverAction(R.string.set_expiration, R.drawable.ic_waiver_restore, 0xFF8D8D8D, 800);
        public final static WaiverAction checkInHistory = new WaiverAction(R.string.check_in_history, 0, 0xFF8D8D8D, 801);

        public final static WaiverAction archive = new WaiverAction(R.string.archive, R.drawable.ic_waiver_archive, 0xFF5C79EB, 900);
        public final static WaiverAction delete = new WaiverAction(R.string.delete, R.drawable.ic_delete_white, 0xFFFD3D30, 901);

        public final static WaiverAction renew = new WaiverAction(R.string.renew, 0, 0xFF8D8D8D, true, 1001);

        // The names other screens use for the same actions; the same instances, so == still matches.
        public final static WaiverAction ACCEPT = accept;
        public final static WaiverAction ARCHIVE = archive;
        public final static WaiverAction DELETE = delete;
        public final static WaiverAction EDIT_NOTE = editNote;
        public final static WaiverAction EDIT_TAG = editTags;
        public final static WaiverAction REINSTATE = reinstate;
        public final static WaiverAction RESTORE = restore;
        public final static WaiverAction SET_EXPIRATION = setExpiration;

        @Override
        public int compareTo(WaiverAction o) {
            // Orders stay between 100 and 1001, so the subtraction cannot overflow.
            return order - o.order;
        }
    }
}
