/*
 * Holds typed references to the views of an account-information layout, so callers can reach them
 * without doing their own ID lookups. The static bind method is the only way to build an instance.
 * It looks up each required child of a root that is already inflated, in a fixed order. It then
 * either hands them all to the private constructor or throws as soon as a lookup comes back null.
 * No inflate method is offered, so the caller must inflate the layout and pass its root in.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.rn.tab.WaiverLoadingView;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class AccountInfoBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView tvAddress;

    @NonNull
    public final TextView tvBack;

    @NonNull
    public final TextView tvBusinessName;

    /**
     * Typed as ReactiveTextView, unlike the plain TextView fields around it, so the view under
     * tv_cancel_account must be of that class or bind fails when it assigns it.
     */
    @NonNull
    public final ReactiveTextView tvCancelAccount;

    @NonNull
    public final TextView tvContact;

    @NonNull
    public final TextView tvIndustry;

    @NonNull
    public final TextView tvPageTitle;

    @NonNull
    public final TextView tvPhone;

    @NonNull
    public final TextView tvSize;

    /**
     * Looked up by the waiverLoadingView ID, the last one in bind's chain, so a layout lacking it
     * fails only after every other view was found.
     */
    @NonNull
    public final WaiverLoadingView loadingView;

    /**
     * Private, so instances come only from bind; it stores its arguments without checking them and
     * relies on bind to pass no nulls.
     */
    private AccountInfoBinding(@NonNull LinearLayout root, @NonNull TextView tvAddress,
            @NonNull TextView tvBack, @NonNull TextView tvBusinessName,
            @NonNull ReactiveTextView tvCancelAccount, @NonNull TextView tvContact,
            @NonNull TextView tvIndustry, @NonNull TextView tvPageTitle,
            @NonNull TextView tvPhone, @NonNull TextView tvSize, @NonNull WaiverLoadingView loadingView) {
        this.root = root;
        this.tvAddress = tvAddress;
        this.tvBack = tvBack;
        this.tvBusinessName = tvBusinessName;
        this.tvCancelAccount = tvCancelAccount;
        this.tvContact = tvContact;
        this.tvIndustry = tvIndustry;
        this.tvPageTitle = tvPageTitle;
        this.tvPhone = tvPhone;
        this.tvSize = tvSize;
        this.loadingView = loadingView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static AccountInfoBinding bind(@NonNull View rootView) {
        // Always holds the ID of the lookup just tried, so when the chain below falls through it
        // names the first missing view, not the last one in the list.
        int id;
        id = R.id.tv_address;
        // findChildViewById searches the children of the root and their descendants, not the root
        // itself, and returns null when nothing matches; its result type is inferred from the
        // variable, so a view of another class under this ID throws ClassCastException here.
        TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
        if (tvAddress != null) {
            id = R.id.tv_back;
            TextView tvBack = ViewBindings.findChildViewById(rootView, id);
            if (tvBack != null) {
                id = R.id.tv_business_name;
                TextView tvBusinessName = ViewBindings.findChildViewById(rootView, id);
                if (tvBusinessName != null) {
                    id = R.id.tv_cancel_account;
                    ReactiveTextView tvCancelAccount = ViewBindings.findChildViewById(rootView, id);
                    if (tvCancelAccount != null) {
                        id = R.id.tv_contact;
                        TextView tvContact = ViewBindings.findChildViewById(rootView, id);
                        if (tvContact != null) {
                            id = R.id.tv_industry;
                            TextView tvIndustry = ViewBindings.findChildViewById(rootView, id);
                            if (tvIndustry != null) {
                                id = R.id.tv_page_title;
                                TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
                                if (tvPageTitle != null) {
                                    id = R.id.tv_phone;
                                    TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
                                    if (tvPhone != null) {
                                        id = R.id.tv_size;
                                        TextView tvSize = ViewBindings.findChildViewById(rootView, id);
                                        if (tvSize != null) {
                                            id = R.id.waiverLoadingView;
                                            WaiverLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
                                            if (loadingView != null) {
                                                // The cast assumes the layout's root is a
                                                // LinearLayout; any other root type throws
                                                // ClassCastException even when every child was
                                                // found.
                                                return new AccountInfoBinding((LinearLayout) rootView, tvAddress,
                                                        tvBack, tvBusinessName, tvCancelAccount,
                                                        tvContact, tvIndustry, tvPageTitle,
                                                        tvPhone, tvSize, loadingView);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. For example, if tv_address and tv_back
        // exist but tv_business_name does not, id still holds R.id.tv_business_name, and
        // getResourceName turns it into the full package:type/entry name that the message reports.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
