/*
 * Gives typed, non-null access to the twenty-six required views of a FrameLayout-rooted layout,
 * plus that root. Only bind builds instances: it casts the given root, looks the ids up in a fixed
 * order, and stops at the first one not found by calling missing, which always throws. Callers
 * inflate the layout themselves and pass its root to bind. contentRoot is not looked up by id; it
 * is the root itself.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmenia.rn.tab.WaiverLoadingView;
import com.obmenia.waiverforever.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityRemoteSignBinding implements ViewBinding {
    /**
     * Returned by getRoot and set to the cast view passed to bind.
     */
    @NonNull private final FrameLayout rootView;

    /**
     * Not found by id. bind passes the root for both this field and rootView, so both refer to one
     * FrameLayout, and changes made through either show in the other.
     */
    @NonNull public final FrameLayout contentRoot;
    /**
     * This field and llHeaderForTablet are both required, so any layout passed to bind must
     * contain both ids or bind throws.
     */
    @NonNull public final FrameLayout flHeaderForPhone;
    @NonNull public final ImageView ivArrow;
    @NonNull public final LinearLayout llColor;
    @NonNull public final LinearLayout llContent;
    @NonNull public final LinearLayout llHeaderForTablet;
    @NonNull public final LinearLayout llOperations;
    @NonNull public final RelativeLayout rlModifyTemplate;
    @NonNull public final RelativeLayout rlRemoteQrCode;
    @NonNull public final RelativeLayout rlRemoteSignSwitch;
    @NonNull public final RelativeLayout rlRequestList;
    @NonNull public final RelativeLayout rlShareRemoteSign;
    @NonNull public final RelativeLayout rlSignViaKiosk;
    @NonNull public final RelativeLayout rlWaiverList;
    /**
     * Typed as android.widget.Switch. A view with this id of an unrelated class makes the cast in
     * bind throw ClassCastException.
     */
    @NonNull public final Switch swRemoteSign;
    @NonNull public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull public final TextView tvEmptyTip;
    @NonNull public final TextView tvIcon;
    @NonNull public final TextView tvIcon2;
    @NonNull public final TextView tvPageTitle;
    @NonNull public final TextView tvSubTitle;
    @NonNull public final TextView tvSubTitle2;
    @NonNull public final TextView tvTitle;
    @NonNull public final TextView tvTitle2;
    @NonNull public final TextView tvWaiverCount;
    /**
     * Plain View, so bind accepts any view class with this id and needs no cast.
     */
    @NonNull public final View vSeparate0;
    /**
     * Its id is the camelCase R.id.waiverLoadingView, unlike the snake_case ids of the other
     * views. The lookup must use that exact name.
     */
    @NonNull public final WaiverLoadingView waiverLoadingView;

    /**
     * Private, so only bind creates instances, after each view has passed its null check. Nine
     * parameters share TextView and seven share RelativeLayout. Swapping two of them at the call
     * in bind would compile yet bind the wrong views, so keep that call's argument order in step
     * with this list.
     */
    private ActivityRemoteSignBinding(@NonNull FrameLayout rootView,
                                      @NonNull FrameLayout contentRoot,
                                      @NonNull FrameLayout flHeaderForPhone,
                                      @NonNull ImageView ivArrow,
                                      @NonNull LinearLayout llColor,
                                      @NonNull LinearLayout llContent,
                                      @NonNull LinearLayout llHeaderForTablet,
                                      @NonNull LinearLayout llOperations,
                                      @NonNull RelativeLayout rlModifyTemplate,
                                      @NonNull RelativeLayout rlRemoteQrCode,
                                      @NonNull RelativeLayout rlRemoteSignSwitch,
                                      @NonNull RelativeLayout rlRequestList,
                                      @NonNull RelativeLayout rlShareRemoteSign,
                                      @NonNull RelativeLayout rlSignViaKiosk,
                                      @NonNull RelativeLayout rlWaiverList,
                                      @NonNull Switch swRemoteSign,
                                      @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                      @NonNull TextView tvEmptyTip,
                                      @NonNull TextView tvIcon,
                                      @NonNull TextView tvIcon2,
                                      @NonNull TextView tvPageTitle,
                                      @NonNull TextView tvSubTitle,
                                      @NonNull TextView tvSubTitle2,
                                      @NonNull TextView tvTitle,
                                      @NonNull TextView tvTitle2,
                                      @NonNull TextView tvWaiverCount,
                                      @NonNull View vSeparate0,
                                      @NonNull WaiverLoadingView waiverLoadingView) {
        this.rootView = rootView;
        this.contentRoot = contentRoot;
        this.flHeaderForPhone = flHeaderForPhone;
        this.ivArrow = ivArrow;
        this.llColor = llColor;
        this.llContent = llContent;
        this.llHeaderForTablet = llHeaderForTablet;
        this.llOperations = llOperations;
        this.rlModifyTemplate = rlModifyTemplate;
        this.rlRemoteQrCode = rlRemoteQrCode;
        this.rlRemoteSignSwitch = rlRemoteSignSwitch;
        this.rlRequestList = rlRequestList;
        this.rlShareRemoteSign = rlShareRemoteSign;
        this.rlSignViaKiosk = rlSignViaKiosk;
        this.rlWaiverList = rlWaiverList;
        this.swRemoteSign = swRemoteSign;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvEmptyTip = tvEmptyTip;
        this.tvIcon = tvIcon;
        this.tvIcon2 = tvIcon2;
        this.tvPageTitle = tvPageTitle;
        this.tvSubTitle = tvSubTitle;
        this.tvSubTitle2 = tvSubTitle2;
        this.tvTitle = tvTitle;
        this.tvTitle2 = tvTitle2;
        this.tvWaiverCount = tvWaiverCount;
        this.vSeparate0 = vSeparate0;
        this.waiverLoadingView = waiverLoadingView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRemoteSignBinding bind(@NonNull View viewRoot) {
        // The cast runs before any lookup, so a root that is not a FrameLayout throws
        // ClassCastException even if every id is present.
        FrameLayout root = (FrameLayout) viewRoot;
        // Reassigned before each lookup, so that on a miss it holds exactly the id that just
        // failed and missing can name it.
        int viewId;

        viewId = R.id.fl_header_for_phone;
        FrameLayout flHeaderForPhone = (FrameLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        // missing is declared to return a binding only so this return compiles. It always throws,
        // so a miss ends bind here and no later lookup runs. If fl_header_for_phone is found but
        // iv_arrow is not, viewId is R.id.iv_arrow at the next check and the message names
        // iv_arrow.
        if (flHeaderForPhone == null) return missing(viewRoot, viewId);
        viewId = R.id.iv_arrow;
        ImageView ivArrow = (ImageView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (ivArrow == null) return missing(viewRoot, viewId);
        viewId = R.id.ll_color;
        LinearLayout llColor = (LinearLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (llColor == null) return missing(viewRoot, viewId);
        viewId = R.id.ll_content;
        LinearLayout llContent = (LinearLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (llContent == null) return missing(viewRoot, viewId);
        viewId = R.id.ll_header_for_tablet;
        LinearLayout llHeaderForTablet = (LinearLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (llHeaderForTablet == null) return missing(viewRoot, viewId);
        viewId = R.id.ll_operations;
        LinearLayout llOperations = (LinearLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (llOperations == null) return missing(viewRoot, viewId);
        viewId = R.id.rl_modify_template;
        // The seven RelativeLayout lookups run back to back. If several of them are missing, the
        // one earliest in this run is the one reported.
        RelativeLayout rlModifyTemplate = (RelativeLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (rlModifyTemplate == null) return missing(viewRoot, viewId);
        viewId = R.id.rl_remote_qr_code;
        RelativeLayout rlRemoteQrCode = (RelativeLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (rlRemoteQrCode == null) return missing(viewRoot, viewId);
        viewId = R.id.rl_remote_sign_switch;
        RelativeLayout rlRemoteSignSwitch = (RelativeLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (rlRemoteSignSwitch == null) return missing(viewRoot, viewId);
        viewId = R.id.rl_request_list;
        RelativeLayout rlRequestList = (RelativeLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (rlRequestList == null) return missing(viewRoot, viewId);
        viewId = R.id.rl_share_remote_sign;
        RelativeLayout rlShareRemoteSign = (RelativeLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (rlShareRemoteSign == null) return missing(viewRoot, viewId);
        viewId = R.id.rl_sign_via_kiosk;
        RelativeLayout rlSignViaKiosk = (RelativeLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (rlSignViaKiosk == null) return missing(viewRoot, viewId);
        viewId = R.id.rl_waiver_list;
        RelativeLayout rlWaiverList = (RelativeLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (rlWaiverList == null) return missing(viewRoot, viewId);
        viewId = R.id.sw_remote_sign;
        Switch swRemoteSign = (Switch) ViewBindings.findChildViewById(viewRoot, viewId);
        if (swRemoteSign == null) return missing(viewRoot, viewId);
        viewId = R.id.swipe_refresh_layout;
        // The cast needs the view declared under this id to be an AndroidX SwipeRefreshLayout or a
        // subclass of it.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (swipeRefreshLayout == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_empty_tip;
        TextView tvEmptyTip = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvEmptyTip == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_icon;
        TextView tvIcon = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvIcon == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_icon_2;
        TextView tvIcon2 = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvIcon2 == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_page_title;
        // The order of lookups here only decides which id a miss reports. It does not affect the
        // values the fields receive.
        TextView tvPageTitle = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvPageTitle == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_sub_title;
        TextView tvSubTitle = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvSubTitle == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_sub_title_2;
        TextView tvSubTitle2 = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvSubTitle2 == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_title;
        TextView tvTitle = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvTitle == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_title_2;
        TextView tvTitle2 = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvTitle2 == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_waiver_count;
        TextView tvWaiverCount = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvWaiverCount == null) return missing(viewRoot, viewId);
        viewId = R.id.v_separate_0;
        // No cast here: the field's type is View, so only the presence of the id is checked.
        View vSeparate0 = ViewBindings.findChildViewById(viewRoot, viewId);
        if (vSeparate0 == null) return missing(viewRoot, viewId);
        viewId = R.id.waiverLoadingView;
        // This is the last lookup, so its absence is reported only when all twenty-five earlier
        // ids were found.
        WaiverLoadingView waiverLoadingView = (WaiverLoadingView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (waiverLoadingView == null) return missing(viewRoot, viewId);

        // root is passed twice, filling rootView and contentRoot. The remaining arguments follow
        // the constructor's parameter order.
        return new ActivityRemoteSignBinding(root,
                root,
                flHeaderForPhone,
                ivArrow,
                llColor,
                llContent,
                llHeaderForTablet,
                llOperations,
                rlModifyTemplate,
                rlRemoteQrCode,
                rlRemoteSignSwitch,
                rlRequestList,
                rlShareRemoteSign,
                rlSignViaKiosk,
                rlWaiverList,
                swRemoteSign,
                swipeRefreshLayout,
                tvEmptyTip,
                tvIcon,
                tvIcon2,
                tvPageTitle,
                tvSubTitle,
                tvSubTitle2,
                tvTitle,
                tvTitle2,
                tvWaiverCount,
                vSeparate0,
                waiverLoadingView);
    }

    /**
     * Always throws. getResourceName turns the id into its full package:type/entry name for the
     * message, for example one ending in id/iv_arrow. An id unknown to the resources would make
     * getResourceName throw its own exception instead.
     */
    private static ActivityRemoteSignBinding missing(View root, int id) {
        throw new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
