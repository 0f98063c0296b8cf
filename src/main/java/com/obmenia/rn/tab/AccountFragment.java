/*
 * Account tab screen that shows the current user's name, avatar and organization, and opens the
 * usage, announcements and profile screens as fragments stacked over it. Logging out goes through
 * a confirmation dialog and is refused while cached waivers remain unuploaded. Otherwise the
 * device is deleted on the server, local login state is cleared and the app restarts at the guide
 * screen in a fresh task. Switching organization is offered only when the user belongs to more
 * than one, and it uses the same logout path.
 */
package com.obmenia.rn.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.obmenia.template.component.TextDialog;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.bean.Organization;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.DeviceIdUtil;
import com.obmenia.waiverforever.welcome.GuideActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import analytics.Analytics;
import app.api.WaiverApi;
import base.BaseFragment;
import app.binding.ProfileBinding;
import app.network.LifecycleCallback;
import app.ui.CollectionUtils;
import app.ui.ToastUtils;
import user.CurrentUser;
import app.waiver.core.WaiverCacheManager;

import retrofit2.Call;

public class AccountFragment extends BaseFragment {
    private ProfileBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_tab, container, false);
        binding = ProfileBinding.bind(view);

        bindClickListeners();
        // The profile is filled from the current user only when the view is created, so changes
        // made while the view exists do not show until it is recreated.
        updateProfile(CurrentUser.getInstance().name);
        return view;
    }

    private void bindClickListeners() {
        // Tapping the page title closes the whole hosting activity rather than popping a fragment.
        binding.tvPageTitle.setOnClickListener(this::onBackClick);
        binding.ivIcon.setOnClickListener(this::onUserProfileClick);
        binding.rlUsage.setOnClickListener(this::onUsageClick);
        binding.rlNotifications.setOnClickListener(this::onAnnouncementsClick);
        binding.btnLogout.setOnClickListener(this::onLogoutClick);
        binding.tvOrganizationName.setOnClickListener(this::onOrganizationClick);
    }

    private void finishActivity() {
        getActivity().finish();
    }

    private void onBackClick(View view) {
        finishActivity();
    }

    private void onUserProfileClick(View view) {
        openUserProfile();
    }

    private void onUsageClick(View view) {
        openUsage();
    }

    private void onAnnouncementsClick(View view) {
        openAnnouncements();
    }

    private void onLogoutClick(View view) {
        confirmLogout();
    }

    private void onOrganizationClick(View view) {
        showSwitchOrganizationDialog();
    }

    private void showSwitchOrganizationDialog() {
        // A null, empty or single-organization list makes the organization tap do nothing,
        // matching updateOrganization, which drops the switch icon when there is exactly one.
        if (CollectionUtils.isEmpty(CurrentUser.getInstance().organizations) || CurrentUser.getInstance().organizations.size() == 1) {
            return;
        }

        // Confirming only records an analytics event and then opens the logout confirmation, so
        // the user confirms twice before anything is sent.
        new TextDialog(getContext()).setTitle("Switch organization").setMessage("Log out to switch organization?")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.logout, this::onSwitchConfirmed).show();
    }

    private void openUsage() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The arguments are enter, exit, pop-enter and pop-exit: the new screen slides in on open
        // and out on back, while the account view underneath gets no animation.
        transaction.setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out);
        // Using add rather than replace keeps this fragment and its view alive beneath the new
        // one, and the back-stack entry lets the back key pop it off.
        transaction.add(R.id.fl_content, new AccountUsageFragment()).addToBackStack("test").commit();
    }

    private void openAnnouncements() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out);
        transaction.add(R.id.fl_content, new AnnouncementsFragment()).addToBackStack("test").commit();
    }

    private void openUserProfile() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out);
        transaction.add(R.id.fl_content, new UserProfileFragment()).addToBackStack("test").commit();
    }

    private void onSwitchConfirmed(DialogInterface dialog, int which) {
        Analytics.event("acountPage_clickSwitchOrganization").send();
        confirmLogout();
    }

    /**
     * The device is removed on the server first, and local logout happens only after that call
     * succeeds, so a failed request leaves the user signed in with a toast. The loading indicator
     * is hidden in onAttachedFinished rather than in either branch.
     */
    private void logout() {
        showLoading(R.string.please_wait);
        WaiverApi.deleteDevice(new LifecycleCallback<EmptyResponse>(this) {
            @Override
            public void onAttachedSuccess(@NonNull Call<EmptyResponse> call,
                                          @NonNull EmptyResponse response) {
                LoginManager.instance.onLogoutSuccess(AccountFragment.this.getContext());
                Intent next = new Intent(AccountFragment.this.getContext(), GuideActivity.class);
                // NEW_TASK with CLEAR_TASK discards every activity in the current task, including
                // this one, so back cannot return to the logged-out screens.
                next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityLauncher.startActivity(AccountFragment.this.getContext(), next);
            }

            @Override
            public void showError(@NonNull Call<EmptyResponse> call,
                                  @NonNull ErrorInfo errorInfo) {
                ToastUtils.showShort(R.string.settings_toast_unlink_fail);
            }

            @Override
            public void onAttachedFinished() {
                AccountFragment.this.hideLoading();
            }
        });
    }

    private void confirmLogout() {
        Context context = getContext();
        // The positive button only closes the dialog, and the negative button carries the logout.
        new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.sign_out))
                .setMessage(context.getResources().getString(R.string.alert_logout))
                .setPositiveButton(context.getResources().getString(R.string.dismiss), null)
                .setNegativeButton(context.getResources().getString(R.string.logout),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Any waiver still counted as unuploaded in the cache blocks
                                // logout, and the user sees the warning and stays signed in.
                                if (WaiverCacheManager.getInstance().getUnuploadedCount() > 0) {
                                    showUnsyncedWarning();
                                } else {
                                    logout();
                                }
                            }
                        }).create().show();
    }

    private void updateOrganization() {
        // The block is hidden when there is no current organization. Otherwise the switch icon at
        // the end of the name appears only when the user has more than one organization.
        Organization organization = CurrentUser.getInstance().getOrganization();
        if (organization == null) {
            binding.llOrganization.setVisibility(View.GONE);
        } else {
            binding.llOrganization.setVisibility(View.VISIBLE);
            if (CurrentUser.getInstance().organizations.size() == 1) {
                // Clearing the drawables removes any end icon that an earlier call may have set.
                binding.tvOrganizationName.setCompoundDrawables(null, null, null, null);
            } else {
                binding.tvOrganizationName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_switch_organization, 0);
            }
            binding.tvOrganizationName.setText(organization.name);
        }
    }

    private void updateProfile(String name) {
        binding.tvName.setText(name);

        // Load user profile icon.
        String icon =
                "https://www.gravatar.com/avatar/" + DeviceIdUtil.md5Hex(name) + "?d=retro";
        // The avatar address is derived from the MD5 hex of the user name plus a fallback style
        // parameter, so the same name always gets the same image. The foreground copy is
        // circle-cropped, while the background copy is loaded uncropped.
        RequestOptions options = RequestOptions.circleCropTransform();
        Glide.with(binding.ivIcon.getContext()).load(icon).apply(options).into(binding.ivIcon);
        Glide.with(binding.ivIconBg.getContext()).load(icon).into(binding.ivIconBg);

        updateOrganization();
    }

    private void showUnsyncedWarning() {
        Context context = getContext();
        new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.error))
                .setMessage(context.getResources().getString(R.string.sign_out_disabled_due_to_unsynced_waivers))
                .setPositiveButton(context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The warning has a single OK button that just closes it, and no
                                // logout step follows.
                                dialogInterface.cancel();
                            }
                        }).create().show();
    }
}
