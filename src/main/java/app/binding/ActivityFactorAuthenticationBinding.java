/*
 * Collects the eight required views of the activity_factor_authentication layout, plus its
 * FrameLayout root, into one object with a typed, non-null field for each. Either inflate overload
 * builds the layout and hands its root to bind. bind looks the ids up in a fixed order and either
 * constructs the binding or throws a NullPointerException naming the first id not found. Fields
 * are final and set only in the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;
import com.obmenia.waiverforever.widget.view.VerificationCodeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityFactorAuthenticationBinding implements ViewBinding {
    /**
     * Same object as the view passed to bind. getRoot returns it, also when inflate has added it
     * to a parent.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnSignIn;

    @NonNull
    public final LinearLayout llResend;

    @NonNull
    public final TextView tvErrorTip;

    @NonNull
    public final TextView tvOtherWay;

    @NonNull
    public final TextView tvPageTitle;

    @NonNull
    public final ReactiveTextView tvResend;

    @NonNull
    public final TextView tvTip;

    @NonNull
    public final VerificationCodeView verificationCodeView;

    /**
     * Only bind calls this, after checking all eight views. Keep the argument order at that call
     * in step with this parameter list. Several parameters share the TextView type, so a swap
     * would still compile but bind the wrong views.
     */
    private ActivityFactorAuthenticationBinding(@NonNull FrameLayout rootView,
        @NonNull Button btnSignIn, @NonNull LinearLayout llResend, @NonNull TextView tvErrorTip,
        @NonNull TextView tvOtherWay, @NonNull TextView tvPageTitle,
        @NonNull ReactiveTextView tvResend, @NonNull TextView tvTip,
        @NonNull VerificationCodeView verificationCodeView) {
        this.rootView = rootView;
        this.btnSignIn = btnSignIn;
        this.llResend = llResend;
        this.tvErrorTip = tvErrorTip;
        this.tvOtherWay = tvOtherWay;
        this.tvPageTitle = tvPageTitle;
        this.tvResend = tvResend;
        this.tvTip = tvTip;
        this.verificationCodeView = verificationCodeView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFactorAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFactorAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, so inflate returns the layout root rather than the parent.
        // Attaching is done separately by addView, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_factor_authentication, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFactorAuthenticationBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run from btn_sign_in down to verification_code_view. When several ids are
        // absent, only the first in this order is reported, because each miss breaks out at once
        // with id still holding that lookup's id.
        missingId: {
            id = R.id.btn_sign_in;
            Button btnSignIn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnSignIn == null) {
                break missingId;
            }

            id = R.id.ll_resend;
            // A view that has this id but is not a LinearLayout fails with ClassCastException
            // here, not with the missing-view exception.
            LinearLayout llResend = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llResend == null) {
                break missingId;
            }

            id = R.id.tv_error_tip;
            TextView tvErrorTip = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvErrorTip == null) {
                break missingId;
            }

            id = R.id.tv_other_way;
            TextView tvOtherWay = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvOtherWay == null) {
                break missingId;
            }

            id = R.id.tv_page_title;
            TextView tvPageTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPageTitle == null) {
                break missingId;
            }

            id = R.id.tv_resend;
            ReactiveTextView tvResend = (ReactiveTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvResend == null) {
                break missingId;
            }

            id = R.id.tv_tip;
            TextView tvTip = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTip == null) {
                break missingId;
            }

            id = R.id.verification_code_view;
            VerificationCodeView verificationCodeView = (VerificationCodeView) ViewBindings.findChildViewById(rootView, id);
            if (verificationCodeView == null) {
                break missingId;
            }

            // The FrameLayout cast runs only once all lookups pass, so a wrong root class shows up
            // after any missing-id error, not before.
            return new ActivityFactorAuthenticationBinding((FrameLayout) rootView, btnSignIn,
                llResend, tvErrorTip, tvOtherWay, tvPageTitle, tvResend, tvTip, verificationCodeView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
