/*
 * Shows one template's details with actions for it: the waiver list and its count, remote-sign
 * toggling, the sign link, a QR code, kiosk signing and template edits. setTemplate stores the
 * template and, once the view exists, refreshView fills the header and rows and starts
 * loadTemplateData, which loads settings and the waiver count. The remote-sign switch reports to
 * onCheckedChanged, which sends a toggle request; wherever code sets the switch itself, it
 * detaches the listener first so no request is sent. The sign link is fetched afresh for each
 * share or QR request. The waiver list and QR pages go onto this fragment's child back stack,
 * which handleBackPress and setTemplate pop.
 */
package com.obmenia.rn.tab.templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.WaiverApi;
import app.attrs.BaseUrlProvider;
import base.BaseFragment;
import app.binding.ActivityRemoteSignBinding;
import crash.CrashLogger;
import analytics.Analytics;
import app.network.LifecycleCallback;
import app.ui.DateUtils;
import app.ui.JsonParser;
import app.ui.ToastUtils;
import user.CurrentUser;
import app.waiver.core.TemplateManager;

import com.obmenia.rn.tab.templates.waiverrequestlist.WaiverRequestListActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.waiverforever.utils.NoOpCallback;
import com.obmenia.waiverforever.utils.ShareUtil;
import com.obmenia.waiverforever.waivermanager.model.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;


public class TemplateDetailFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private ActivityRemoteSignBinding binding;
    private Template template;
    /**
     * When true the tablet header is shown and titles adapt to the side-by-side layout; otherwise
     * the phone header with a Templates page title is used.
     */
    private boolean split;


    private void bindListeners() {
        binding.tvPageTitle.setOnClickListener(this::onBackClick);
        binding.rlWaiverList.setOnClickListener(this::onWaiverListClick);
        binding.rlModifyTemplate.setOnClickListener(this::onModifyTemplateClick);
        binding.rlShareRemoteSign.setOnClickListener(this::onSignLinkClick);
        binding.rlSignViaKiosk.setOnClickListener(this::onKioskClick);
        binding.rlRemoteQrCode.setOnClickListener(this::onQrClick);
    }

    private void updateButtonVisibility() {
        binding.rlWaiverList.setVisibility(CurrentUser.getCurrent().canViewWaiver() ? View.VISIBLE : View.GONE);
        binding.rlRemoteSignSwitch.setVisibility(CurrentUser.getCurrent().canEditTemplate() ? View.VISIBLE : View.GONE);
        binding.rlModifyTemplate.setVisibility(CurrentUser.getCurrent().canEditTemplate() ? View.VISIBLE : View.GONE);
        // The separator is hidden when neither the waiver-list row nor the modify row is shown.
        if (binding.rlWaiverList.getVisibility() != View.VISIBLE && binding.rlModifyTemplate.getVisibility() != View.VISIBLE) {
            binding.vSeparate0.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the shortening service for a link to this template's pending-sign page and passes the
     * response body to callback. OkHttp calls onResponse for any HTTP status; an error status is
     * toasted and never reaches callback. Both callbacks run on an OkHttp worker thread.
     */
    private void fetchSignLink(final Callback2<String> callback) {
        // The loading indicator is hidden in both OkHttp callbacks, on failure and on any
        // response.
        showLoading(false);
        String url = "https://app.signing.example/pending/" + template.id;
        // The pending-sign page URL is sent as the target_url query parameter to the /r endpoint
        // of the configured base URL; the plain response body is taken as the link.
        WaiverApi.newGetCall(BaseUrlProvider.getBaseUrl(requireContext()) + "/r?target_url=" + url).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                hideLoading();
                ToastUtils.showShort(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                hideLoading();
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        ToastUtils.showShort(response.message());
                        return;
                    }
                    callback.onSuccess(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Loads the template settings and, if the user may view waivers, the waiver count. Both finish
     * through LifecycleCallback bound to this fragment. The settings callback also ends the
     * pull-to-refresh spinner and hides the loading view.
     */
    private void loadTemplateData() {
        WaiverApi.getTemplateSettings(template.id, new LifecycleCallback<TemplateSettings>(this) {
            @Override
            public void onAttachedFinished() {
                binding.swipeRefreshLayout.setRefreshing(false);
                binding.waiverLoadingView.hide();
            }

            @Override
            public void onAttachedSuccess(@NonNull retrofit2.Call<TemplateSettings> call, @NonNull TemplateSettings settings) {
                // Settings are cached in TemplateManager under the template id before the switch
                // shows them.
                TemplateManager.getInstance().saveSettings(template.id, settings);
                binding.llOperations.setVisibility(View.VISIBLE);
                // The listener is removed while the server value is applied, so setting the switch
                // does not fire onCheckedChanged and send a toggle request.
                binding.swRemoteSign.setOnCheckedChangeListener(null);
                binding.swRemoteSign.setChecked(settings.remoteSignEnabled);
                binding.swRemoteSign.setOnCheckedChangeListener(TemplateDetailFragment.this);
                updateRemoteSignVisibility();
            }
        });
        if (CurrentUser.getCurrent().canViewWaiver()) {
            List<String> templateIds = new ArrayList<>();
            templateIds.add(template.id);
            // Only result.total is read from this response, so the count comes from the server
            // total, not from the items returned.
            WaiverApi.listWaivers(templateIds, null, null,
                    1, 1, 0L, 0L,
                    null, null, null, new LifecycleCallback<WaiverPage>(this) {
                        @Override
                        public void onAttachedSuccess(@NonNull retrofit2.Call<WaiverPage> call, @NonNull WaiverPage result) {
                            super.onAttachedSuccess(call, result);
                            binding.tvWaiverCount.setText(String.valueOf(result.total));
                        }
                    });
        }
    }

    private void openWaiverList() {
        Analytics.track("temDetail_clickWaiverList").send();
        Bundle args = new Bundle();
        args.putString("EXTRA_SPECIFIED_TEMPLATE_ID", template.id);
        // In split mode the list is titled with the recently-signed string; otherwise it is titled
        // with the template's own title.
        if (split) {
            args.putString("EXTRA_TITLE", getString(R.string.recently_signed));
        } else {
            args.putString("EXTRA_TITLE", template.title);
        }
        // Added to this fragment's child manager and back stack, so handleBackPress and
        // setTemplate can pop it.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out)
                .add(R.id.fl_content, WaiverListFragment.class, args)
                .addToBackStack("test")
                .commit();
    }

    private void openRequestList() {
        Analytics.track("TemplateDetail_ClickRequestList").send();
        Intent intent = new Intent(requireContext(), WaiverRequestListActivity.class);
        // The template is passed to the activity as a JSON string built by JsonParser.
        intent.putExtra("EXTRA_OBJ_TEMPLATE", JsonParser.toJson(template));
        startActivity(intent);
    }

    /**
     * Must only run once the view exists, since it uses getView(). A null template shows the empty
     * content block and stops there; otherwise it fills the header for the current layout and
     * starts a fresh load.
     */
    private void refreshView() {
        bindListeners();
        if (template == null) {
            binding.llContent.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ll_detail).setVisibility(View.GONE);
            return;
        }
        binding.llContent.setVisibility(View.GONE);
        getView().findViewById(R.id.ll_detail).setVisibility(View.VISIBLE);
        if (split) {
            getView().findViewById(R.id.ll_header_for_tablet).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fl_header_for_phone).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.ll_header_for_tablet).setVisibility(View.GONE);
            getView().findViewById(R.id.fl_header_for_phone).setVisibility(View.VISIBLE);
        }

        binding.llColor.setBackgroundColor(template.color);
        binding.tvIcon.setBackgroundResource(template.iconResId);
        binding.tvIcon2.setBackgroundResource(template.iconResId);
        binding.tvIcon.setText(template.getTitleAbbr());
        binding.tvIcon2.setText(template.getTitleAbbr());
        binding.tvTitle.setText(template.title);
        binding.tvTitle2.setText(template.title);
        // updatedTimestamp is multiplied by 1000 to give milliseconds for the formatter; the long
        // literal keeps the product in long arithmetic.
        binding.tvSubTitle.setText(formatString(R.string.f_console_template_update_time_desc, DateUtils.formatMonthDayYear(template.updatedTimestamp * 1000L)));
        binding.tvSubTitle2.setText(binding.tvSubTitle.getText());

        // The operation rows stay hidden until loadTemplateData receives the settings and shows
        // them.
        binding.llOperations.setVisibility(View.GONE);
        // In split mode the page title is cleared; on phones it reads Templates.
        binding.tvPageTitle.setText(split ? null : getResources().getString(R.string.templates));
        updateRemoteSignVisibility();

        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        binding.rlRequestList.setOnClickListener(this::onRequestListClick);
        updateButtonVisibility();
        binding.waiverLoadingView.show();
        loadTemplateData();
    }

    /**
     * Fetches a fresh sign link and hands the returned text to the system share sheet.
     */
    private void copySignLink() {
        Analytics.track("temDetail_ClickSignLink").send();
        fetchSignLink(new NoOpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ShareUtil.shareText(requireContext(), s);
            }
        });
    }

    private void showSignQrCode() {
        Analytics.track("temDetail_ClickSignQRCode").send();
        // The QR page gets the fetched link, the template as JSON and the split flag, and is
        // pushed onto the child back stack.
        fetchSignLink(new NoOpCallback<String>() {
            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                Fragment fragment = new TemplateRemoteSignQrCodeFragment();
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putString("template", JsonParser.toJson(template));
                args.putBoolean("split", split);
                fragment.setArguments(args);
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out)
                        .add(R.id.fl_content, fragment)
                        .addToBackStack("test")
                        .commit();
            }
        });
    }

    private void openKioskMode() {
        Analytics.track("temDetail_ClickKioskMode").send();
        // A disabled template shows a tip instead of opening the document activity.
        if (template.isDisabled) {
            ToastUtils.showShort(R.string.sign_disabled_template_tip);
            return;
        }
        DocumentActivity.startWithMode(getContext(), 1, template.docKey);
    }

    /**
     * Runs after the user flips the switch, so isChecked() already holds the new state and picks
     * the analytics event. The server reply then decides the switch's final state.
     */
    private void toggleRemoteSign() {
        if (binding.swRemoteSign.isChecked()) {
            Analytics.track("temDetail_EnableRemoteSign").send();
        } else {
            Analytics.track("temDetail_disableRemoteSign").send();
        }
        showLoading(false);
        WaiverApi.toggleRemoteSign(template.id, new LifecycleCallback<RemoteSignSettings>(this) {
            @Override
            public void showError(@NonNull retrofit2.Call<RemoteSignSettings> call, @NonNull ErrorInfo error) {
                hideLoading();
                binding.swRemoteSign.setOnCheckedChangeListener(null);
                binding.swRemoteSign.setChecked(!binding.swRemoteSign.isChecked());
                binding.swRemoteSign.setOnCheckedChangeListener(TemplateDetailFragment.this);
            }

            @Override
            public void onAttachedSuccess(@NonNull retrofit2.Call<RemoteSignSettings> call, @NonNull RemoteSignSettings settings) {
                hideLoading();
                binding.swRemoteSign.setOnCheckedChangeListener(null);
                binding.swRemoteSign.setChecked(settings.remoteSignEnabled);
                updateRemoteSignVisibility();
                binding.swRemoteSign.setOnCheckedChangeListener(TemplateDetailFragment.this);
            }
        });
    }

    /**
     * Before the fragment is added only the field is stored; onViewCreated renders it later. When
     * the view exists the page is redrawn and any child pages opened for the previous template are
     * closed.
     */
    public void setTemplate(Template template) {
        this.template = template;
        if (!isAdded()) {
            return;
        }
        if (getView() != null) {
            refreshView();
        }
        // popBackStack only queues a pop, so the count stays the same during the loop and one pop
        // is queued per entry, emptying the child stack.
        for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
            try {
                getChildFragmentManager().popBackStack();
            } catch (Exception e) {
                CrashLogger.log(e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_detail, container, false);
        binding = ActivityRemoteSignBinding.bind(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView();
    }

    private void popBackStack() {
        // Pops the manager that holds this fragment, closing the detail page itself rather than a
        // child page.
        getFragmentManager().popBackStack();
    }

    private void onBackClick(View v) {
        popBackStack();
    }

    private void onWaiverListClick(View v) {
        openWaiverList();
    }

    private void onModifyTemplateClick(View v) {
        showModifyTemplateDialog();
    }

    private void onSignLinkClick(View v) {
        copySignLink();
    }

    private void onKioskClick(View v) {
        openKioskMode();
    }

    private void onQrClick(View v) {
        showSignQrCode();
    }

    private void onRefresh() {
        loadTemplateData();
    }

    private void onRequestListClick(View v) {
        openRequestList();
    }

    private void showModifyTemplateDialog() {
        ModifyTemplateDialog dialog = new ModifyTemplateDialog(requireContext());
        dialog.show();
    }

    private void updateRemoteSignVisibility() {
        binding.rlShareRemoteSign.setVisibility(binding.swRemoteSign.isChecked() ? View.VISIBLE : View.GONE);
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    /**
     * Back closes the newest page this detail opened on its child stack (waiver list, QR code).
     */
    public boolean handleBackPress() {
        // Pops only the child stack; returns false when there is nothing to close, so the caller
        // can handle back itself.
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Delegates to handleBackPress, so a true result also means the newest child page has just
     * been popped.
     */
    public boolean hasPendingActions() {
        return handleBackPress();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        toggleRemoteSign();
    }

}
