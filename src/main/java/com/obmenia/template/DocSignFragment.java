/*
 * Shows a document template, given as JSON, as a series of pages of field views that the user
 * fills in, moves through with a footer pager, and then submits. setDocument parses the JSON,
 * applies the theme and global settings, builds all sections through loadPages and shows page 0.
 * Each field change comes back through onViewChanged, which runs the template logic over the whole
 * document and updates which sections and fields are hidden. Forward navigation and submit both go
 * through validateCurrentPage, and submitDocument writes the field values back into a copy of the
 * stored JSON for the listener. onViewCreated must run before setDocument, and setEditMode must be
 * called before it, because loadPages reads editMode.
 */
package com.obmenia.template;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import theme.ColorOverrides;

import com.obmenia.template.component.BaseAttachmentView;
import com.obmenia.template.component.BaseView;
import com.obmenia.template.component.DLSupportView;
import com.obmenia.template.component.InitialView;
import com.obmenia.template.component.MinorView;
import com.obmenia.template.component.NameView;
import com.obmenia.template.component.PictureView;
import com.obmenia.template.model.DocSettings;
import com.obmenia.waiverforever.extension.ViewExKt;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.widget.WallpaperView;
import com.google.gson.Gson;
import com.json.JSONException;

import consent.ConsentConfig;
import consent.ConsentView;

import app.document.DocumentSection;
import app.document.DocumentSections;
import app.document.ScannedData;

import kotlin.jvm.functions.Function1;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import json.JsonArray;
import json.JsonData;

import kotlin.Unit;

import app.log.LogUtil;

import app.template.BarcodeScanLauncher;
import app.template.TemplateConfigProcessor;

import app.pager.PagerBar;

import settings.SettingsHolder;

import app.theme.ThemeConfig;

import app.ui.JsonParser;
import app.ui.ToastUtils;

/**
 * Is its own delegate for the pager footer's navigation buttons and for every field's change
 * callback; showPage wires both through setDelegate(this).
 */
public class DocSignFragment extends Fragment implements PagerBar.PageNavigationListener, BaseView.ViewChangeListener {
    /**
     * Null until the first successful setDocument, and most page methods dereference it without a
     * check.
     */
    private DocumentSections document;
    /**
     * Indexes visible sections through getVisibleSection, not positions in document.sections.
     */
    private int pageIndex;
    /**
     * Last accepted document JSON; onViewChanged and submitDocument reparse it, and
     * resetToFirstPage reloads it.
     */
    private String docJson;

    private WallpaperLoader wallpaperLoader;
    private ViewGroup rootLayout;
    private ViewGroup pageContainer;
    private FrameLayout overlayContainer;
    private LinearLayout errorLayout;
    private TextView statusText;
    private Button actionButton;
    /**
     * Built lazily in showPage and reused for every page of one document; resetFooter drops it so
     * each new document gets a fresh bar.
     */
    private PagerBar footerView;
    /**
     * Created only for a document whose consent is enabled; its delegate removes it from the
     * layout and nulls it.
     */
    private ConsentView consentView;

    private EditMode editMode;
    private Listener listener;
    private View fragmentView;
    /**
     * Field last picked by a barcode selection or a picture tap; applySignatures and
     * setSelectedImage act on it, and setDocument clears it.
     */
    private BaseView selectedView;

    @Override
    public void onNextClicked() {
        // A failing page stays put; validateCurrentPage has already shown the toast and scrolled
        // to the first invalid field.
        if (!validateCurrentPage()) {
            return;
        }
        showPage(pageIndex + 1);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(LayoutIds.fragment_doc_sign, container, false);
        return fragmentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection is kept only while a listener is set, so without one a barcode selection
        // leaves selectedView unchanged.
        BarcodeScanLauncher.setSelectionListener(new BarcodeScanLauncher.SelectionListener() {
            @Override
            public void onSelected(BaseView view) {
                if (listener != null) {
                    selectedView = view;
                    listener.onViewSelected();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the scan buttons of the scan-capable fields currently on the page.
        refreshSupportViews();
    }

    /**
     * Applies scanned data to the selected field and to the scan-capable fields that follow it
     * on the current page, up to the next name or minor field.
     * <p>
     * Fields that are already filled are skipped.
     */
    public void applySignatures(@NonNull ScannedData data) {
        // Start from the selected field, then continue with the following fields
        List<BaseView> queue = collectSignableViews();
        // One set is shared by every fillField call in this pass.
        HashSet<String> used = new HashSet<>();

        // The selected field heads the queue, so it is removed and filled first, even if already
        // filled; the rest are filled only when empty.
        queue.remove(selectedView);
        DLSupportView.fillField(selectedView, data, used);
        while (!queue.isEmpty()) {
            BaseView target = queue.remove(0);
            if (target.isFilled()) {
                continue;
            }
            DLSupportView.fillField(target, data, used);
        }
    }

    public void setSelectedImage(Bitmap bitmap) {
        // Only a picture field accepts an image; a null bitmap or any other selection is ignored.
        if (bitmap == null || !(selectedView instanceof PictureView)) return;

        PictureView view = (PictureView) selectedView;
        view.setImage(bitmap);
    }

    public void resetToFirstPage() {
        ScrollView scrollView = fragmentView.findViewById(ViewIds.scroll_view);
        scrollView.fullScroll(View.FOCUS_UP);

        // Reparsing the stored JSON rebuilds every section from it and puts pageIndex back to 0.
        setDocument(docJson);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These references are needed by setDocument, showPage and the validation code, so a
        // document can be loaded only after this runs.
        rootLayout = view.findViewById(ViewIds.root_layout);
        pageContainer = view.findViewById(ViewIds.page_container);
        overlayContainer = view.findViewById(ViewIds.overlay_container);
        errorLayout = view.findViewById(ViewIds.error_layout);
        statusText = view.findViewById(ViewIds.status_text);
        actionButton = view.findViewById(ViewIds.action_button);
    }

    public void setDocument(@Nullable String docJson) {
        InitialView.resetCachedText("reloadDoc");

        // The page and consent view are hidden before parsing, so a failed load leaves only the
        // error layout visible.
        selectedView = null;
        pageContainer.setVisibility(View.GONE);
        if (consentView != null) {
            consentView.setVisibility(View.GONE);
        }
        // A null document leaves the page hidden and keeps the previous docJson.
        if (docJson == null) {
            return;
        }
        JsonData obj = null;
        try {
            obj = new JsonData(docJson);
        } catch (Exception e) {
            LogUtil.errorWithCause("DocSignFragment", "[setDoc] error", e);
        }
        if (obj == null) {
            // Unparseable JSON shows the load error with no action button.
            errorLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            statusText.setText(StringIds.doc_load_error);
        } else {
            TemplateConfigProcessor instance = TemplateConfigProcessor.instance;
            // A document below the supported version gets an update button that opens this app's
            // system settings page.
            if (!instance.isVersionAtLeast70(obj)) {
                errorLayout.setVisibility(View.VISIBLE);
                statusText.setText(StringIds.doc_version_unsupported);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(StringIds.update_app);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openAppSettings(getContext(), getContext().getPackageName());
                    }
                });
            } else {
                // The footer is dropped before showPage so a new bar is built for this document.
                resetFooter();
                applyDocTheme(obj);
                DocSettings settings = JsonParser.fromJson(obj.getString("global_settings"), DocSettings.class);
                SettingsHolder.instance.apply(settings);

                errorLayout.setVisibility(View.GONE);
                pageContainer.setVisibility(View.VISIBLE);
                // Stored before onViewChanged below, which reparses docJson.
                this.docJson = docJson;
                instance.processDocContent(obj);
                loadPages(obj);
                pageIndex = 0;
                showPage(pageIndex);
                // Consent is read from the raw string; a missing or empty entry gives no consent
                // view.
                ConsentConfig consent = readConsentConfig(docJson);
                if (consent != null && consent.enabled) {
                    if (consentView == null) {
                        consentView = new ConsentView(getContext());
                        consentView.setDelegate(this::removeConsentView);
                        rootLayout.addView(consentView);
                    }
                    consentView.setVisibility(View.VISIBLE);
                    consentView.bind(consent);
                }
                // A null start runs the template logic from index 0, so every section and field
                // gets its first hidden state.
                onViewChanged(null);
            }
        }
    }

    public void setOverlayView(@Nullable View view) {
        // Replaces any earlier overlay; passing null just clears it.
        overlayContainer.removeAllViews();
        if (view != null) {
            overlayContainer.addView(view);
        }
    }

    private void resetFooter() {
        footerView = null;
    }

    private void removeConsentView() {
        ViewExKt.removeFromParent(consentView);
        consentView = null;
    }

    /**
     * Returns the selected field plus the fields after it in flattened page order, stopping before
     * the next NameView or MinorView, then keeps only DLSupportView fields whose shouldShowScan is
     * true. Example: fields [A, sel, B, C(NameView), D] give [sel, B] before filtering. If the
     * selection is not on the page, indexOf is -1 and the walk starts at the first field.
     */
    private List<BaseView> collectSignableViews() {
        if (selectedView == null) return Collections.emptyList();

        List<BaseView> result = new ArrayList<>();
        List<BaseView> fields = flattenPageFields();
        result.add(selectedView);

        int index = fields.indexOf(selectedView);
        for (int i = index + 1; i < fields.size(); i++) {
            BaseView view = fields.get(i);
            if (view instanceof NameView || view instanceof MinorView) break;
            result.add(view);
        }

        // Keep only fields that support scanning
        for (int i = result.size() - 1; i >= 0; i--) {
            BaseView view = result.get(i);
            if (!(view instanceof DLSupportView) || !((DLSupportView) view).shouldShowScan()) {
                result.remove(i);
            }
        }

        return result;
    }

    /**
     * Adds getTop of the target and each ancestor up to the scroll view to get its offset in the
     * scrolled content, and scrolls only when the target is above the current position. Example:
     * top 40 inside a container at 300 gives 340; at scrollY 800 it scrolls to 340, at scrollY 200
     * it does nothing. The target must sit inside the scroll view.
     */
    private void scrollToView(@NonNull BaseView target) {
        int sum = target.getTop();
        ViewParent parent = target.getParent();
        View scrollView = rootLayout.findViewById(ViewIds.scroll_view);
        while (parent != scrollView) {
            View v = (View) parent;
            sum += v.getTop();
            parent = parent.getParent();
        }

        if (sum < scrollView.getScrollY()) {
            scrollView.scrollTo(0, sum);
        }
    }

    /**
     * A MinorView is replaced by its own fields, so the list holds fields rather than the
     * MinorView containers.
     */
    private List<BaseView> flattenPageFields() {
        List<BaseView> result = new ArrayList<BaseView>();
        for (BaseView view : document.getVisibleSection(pageIndex).views) {
            if (view instanceof MinorView) {
                result.addAll(((MinorView) view).getFields());
            } else {
                result.add(view);
            }
        }
        return result;
    }

    /**
     * Only when editing highlights fields; it refreshes validation of the field views directly in
     * the page container, and the footer is skipped as it is not a BaseView.
     */
    private void applyEditMode() {
        if (!editMode.isEditable()) {
            return;
        }
        int count = pageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = pageContainer.getChildAt(i);
            if (child instanceof BaseView) {
                ((BaseView) child).refreshValidation();
            }
        }
    }

    /**
     * Builds views for every section at once, not just the visible one, and sets the field
     * highlight from editMode.
     */
    private void loadPages(@NonNull JsonData doc) {
        document = DocumentSections.parse(getContext(), doc);
        for (DocumentSection section : document.sections) {
            for (BaseView view : section.views) {
                view.setHighlightField(editMode.isEditable());
            }
        }
    }

    private void loadWallpaper(JsonData jsonData, ThemeConfig config) {
        // Cancels a running load so an earlier document's wallpaper cannot land after this one.
        if (wallpaperLoader != null) {
            wallpaperLoader.cancel();
            wallpaperLoader = null;
        }

        WallpaperView view = rootLayout.findViewById(ViewIds.wallpaper_view);
        // The lambda lets the loader fall back to the account's theme wallpaper through
        // loadThemeAsync.
        wallpaperLoader = new WallpaperLoader(view, config.getWallpaperUrl(), callback -> loadThemeAsync(jsonData, callback));
        wallpaperLoader.load();
    }

    /**
     * Fetches the account named by "account" and passes its raw_content.theme wallpaper URL to the
     * callback, or null on any parse failure or fetch error. It returns null as the Kotlin Unit
     * result, and listener must be set.
     */
    private Unit loadThemeAsync(JsonData jsonData, Function1 callback) {
        String accountId = jsonData.getString("account");
        listener.fetchAccount(accountId, new Callback2<String>() {
            @Override
            public void onSuccess(String raw) {
                try {
                    ThemeConfig config = JsonParser.fromJson(new JsonData(raw).getObject("raw_content").getString("theme"), ThemeConfig.class);
                    callback.invoke(config.getWallpaperUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.invoke(null);
                }
            }

            @Override
            public void onError(String errorCode, String error, Throwable ex) {
                callback.invoke(null);
            }
        });

        return null;
    }

    private void applyTheme(JsonData doc, ThemeConfig config) {
        loadWallpaper(doc, config);

        // An override color wins; without one the default background resource is used.
        Integer color = ColorOverrides.INSTANCE.getColor(ColorRes2.defaultBackground);
        View gView = rootLayout.findViewById(ViewIds.background_view);
        if (color == null) {
            gView.setBackgroundResource(ColorRes2.defaultBackground);
        } else {
            gView.setBackgroundColor(color);
        }
    }

    /**
     * Rebuilds the page container with the section's field views followed by the footer, so the
     * footer always sits below the fields. With no sections the container stays empty and
     * pageIndex is unchanged.
     */
    private void showPage(int index) {
        pageContainer.removeAllViews();
        if (document.sections.isEmpty()) {
            return;
        }

        pageIndex = index;
        DocumentSection page = document.getVisibleSection(index);
        for (BaseView view : page.views) {
            if (view instanceof PictureView) {
                PictureView picView = (PictureView) view;
                // Tapping a picture makes it the selection for setSelectedImage and passes its
                // title to the listener.
                picView.setDelegate(new PictureView.PictureDelegate() {
                    @Override
                    public void onPictureClick() {
                        selectedView = view;
                        if (listener != null) {
                            listener.setTitle2(picView.getTitle());
                        }
                    }
                });
            }
            // Routes this field's changes to onViewChanged.
            view.setDelegate(this);
            pageContainer.addView(view);
        }
        if (footerView == null) {
            footerView = new PagerBar(getContext());
            footerView.setDelegate(this);
        }
        footerView.refreshSubmitLabel();
        pageContainer.addView(footerView);
        // Page state uses the visible count, which onViewChanged can change as sections are
        // hidden.
        footerView.updatePageState(index, document.getVisibleCount());

        View sView = rootLayout.findViewById(ViewIds.scroll_view);
        // Each page opens scrolled to the top.
        sView.scrollTo(0, 0);
        applyEditMode();
    }

    /**
     * Only direct children of the page container are checked, so fields nested inside other views
     * are not refreshed.
     */
    private void refreshSupportViews() {
        int count = pageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = pageContainer.getChildAt(i);
            if (child instanceof DLSupportView) {
                DLSupportView view = (DLSupportView) child;
                view.updateScanButton();
            }
        }
    }

    @Override
    public void onViewChanged(@Nullable BaseView skippedView) {
        // Changes in attachment fields do not rerun the template logic.
        if (skippedView instanceof BaseAttachmentView) return;

        // Flat list of sections with a header and their field views in document order; entry i of
        // the logic result is applied to views.get(i).
        List<Object> views = new ArrayList<>();
        for (DocumentSection section : document.sections) {
            if (section.header != null) {
                views.add(section);
            }
            views.addAll(section.views);
        }

        int index;
        if (skippedView == null) {
            index = 0;
        } else {
            // A field inside a parent view is mapped to that parent, because only parents are in
            // the list; a view not found gives -1 and nothing is updated.
            if (skippedView.getParentBaseView() != null) {
                skippedView = skippedView.getParentBaseView();
            }
            index = views.indexOf(skippedView);
        }
        if (index < 0) return;
        try {
            JsonData doc = new JsonData(docJson);
            JsonArray contentList = doc.getArray("doc_content");
            List<JsonData> list = new ArrayList<>();
            for (DocumentSection section : document.sections) {
                if (section.header != null) {
                    list.add(section.header);
                }
                for (BaseView view : section.views) {
                    if (view instanceof BaseAttachmentView) continue;
                    list.add(view.getJSONObject());
                }
            }
            JsonArray newContentList = new JsonArray();
            for (JsonData item : list) {
                newContentList.add(item);
            }

            // The logic gets the original doc_content and the current values of headers and
            // non-attachment fields, and returns a JSON array with a hidden flag per entry.
            String result = TemplateConfigProcessor.instance.runLogic(contentList, newContentList);

            JsonArray resultList = new JsonArray(result);
            // Only entries from the changed position onward are applied; earlier ones keep their
            // current hidden state.
            for (int i = index; i < resultList.length(); i++) {
                JsonData json = resultList.getObject(i);
                Object view = views.get(i);
                if (view instanceof DocumentSection) {
                    ((DocumentSection) view).setHidden(getContext(), json.getBoolean("hidden"));
                } else if (view instanceof MinorView) {
                    // The j-th entry of result_list sets the hidden flag of the MinorView's j-th
                    // field.
                    JsonArray subList = json.getArray("result_list");
                    List<BaseView> subViews = ((MinorView) view).getFields();

                    ((MinorView) view).setHidden(json.getBoolean("hidden"));
                    for (int j = 0; j < subViews.size(); j++) {
                        subViews.get(j).setHidden(subList.getObject(j).getBoolean("hidden"));
                    }
                } else if (view instanceof BaseView) {
                    ((BaseView) view).setHidden(json.getBoolean("hidden"));
                }
            }
            footerView.updatePageState(pageIndex, document.getVisibleCount());
        } catch (Exception e) {
            // Any failure is only printed, and later entries and the footer update are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Returns false when a visible field fails validation, or when this is the last visible page
     * and no section is marked dirty. hasEmptyInputs stays true only while each field seen so far
     * is unfilled, so it ends true only when no field on the page, hidden or not, is filled.
     * Example: on the last of 3 visible pages (pageIndex 2) with nothing filled anywhere, the
     * doc_empty toast is shown.
     */
    private boolean validateCurrentPage() {
        BaseView firstInvalidView = null;
        boolean hasEmptyInputs = true;
        int count = pageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = pageContainer.getChildAt(i);
            if (child instanceof BaseView) {
                BaseView view = (BaseView) child;
                if (hasEmptyInputs) {
                    hasEmptyInputs = !view.isFilled();
                }
                // Every field is still visited after the first failure so the filled check covers
                // the whole page.
                if (!view.isHidden() && !view.validate() && firstInvalidView == null) {
                    firstInvalidView = view;
                }
            }
        }
        if (firstInvalidView != null) {
            ToastUtils.showShort(StringIds.field_invalid);
            // For a MinorView the scroll target is its first invalid subfield.
            if (firstInvalidView instanceof MinorView) {
                List<?> fields = ((MinorView) firstInvalidView).getInvalidFields();
                firstInvalidView = (BaseView) fields.get(0);
            }
            scrollToView(firstInvalidView);
            return false;
        }
        DocumentSection section = document.getVisibleSection(pageIndex);
        // Marks the page as having at least one filled field; the last-page check reads these
        // flags.
        section.dirty = !hasEmptyInputs;

        if (pageIndex == document.getVisibleCount() - 1) {
            for (DocumentSection page : document.sections) {
                if (page.dirty) {
                    return true;
                }
            }
            ToastUtils.showShort(StringIds.doc_empty);
            return false;
        }
        return true;
    }

    @Override
    public void onSubmitClicked() {
        if (validateCurrentPage()) {
            // The loop runs once: one submit followed by a 10 ms pause on the calling thread.
            for (int i = 0; i < 1; i++) {
                submitDocument();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (listener != null) {
                // The listener learns the document could not be submitted.
                listener.onIncomplete();
            }
        }
    }

    /**
     * Rebuilds doc_content from section headers and field JSON, then adds a timestamp in seconds
     * and a medium date-time string in the device's default locale. Picture fields with a bitmap
     * are saved to a file, get a localPath, and go only into fieldLogs, not doc_content; pictures
     * without a bitmap appear in neither. Example: 12,345 ms gives a timestamp of 12.
     */
    private void submitDocument() {
        List<JsonData> fieldLogs = new ArrayList<JsonData>();
        try {
            JsonData doc = new JsonData(docJson);
            JsonArray content = new JsonArray();
            for (DocumentSection section : document.sections) {
                if (section.header != null) {
                    content.add(section.header);
                }
                for (BaseView view : section.views) {
                    if (view instanceof PictureView) {
                        PictureView pic = (PictureView) view;
                        Bitmap bitmap = pic.getBitmap();
                        if (bitmap == null) {
                            continue;
                        }
                        try {
                            String path = PictureView.saveBitmap(bitmap);
                            view.getJSONObject().put("localPath", path);
                            fieldLogs.add(view.getJSONObject());
                        } catch (Exception e) {
                            LogUtil.errorWithCause("DocSignFragment", "[doSubmit] error", e);
                        }
                    } else {
                        content.add(view.getJSONObject());
                    }
                }
            }
            doc.put("doc_content", content);
            doc.putLong("doc_timestamp", System.currentTimeMillis() / 1000);
            String localDateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date());
            doc.put("doc_local_datetime", localDateTime);
            String raw = doc.toString();
            if (listener != null) {
                // The time passed here is read again, so it can differ from doc_timestamp if a
                // second boundary passes in between.
                listener.onSubmitDocument(raw, System.currentTimeMillis() / 1000, fieldLogs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes back only when there are two or more visible pages and this is not the first; false
     * lets the caller handle the back press.
     */
    public boolean tryGoBack() {
        if (document != null && document.getVisibleCount() > 1 && pageIndex > 0) {
            onPrevClicked();
            return true;
        }
        return false;
    }

    public void clearCurrentPage() {
        if (document == null || document.sections.isEmpty()) {
            return;
        }
        // A one-section document is cleared by a full reload instead of rebuilding its views.
        if (document.sections.size() == 1) {
            InitialView.resetCachedText("clearPage");
            resetToFirstPage();
            return;
        }
        DocumentSection section = document.getVisibleSection(pageIndex);
        // Replaces the section's views with new ones, then reruns the logic from the section's
        // first view so hidden states match the cleared values.
        DocumentSections.buildViews(requireContext(), section);
        showPage(pageIndex);
        if (!section.views.isEmpty()) {
            onViewChanged(section.views.get(0));
        }
    }

    private void applyDocTheme(JsonData doc) {
        // A missing theme falls back to a default config whose defaults are resolved the same way.
        ThemeConfig config = JsonParser.fromJson(doc.getString("theme"), ThemeConfig.class);
        if (config == null) {
            config = new ThemeConfig();
        }
        config.resolveDefaults(getContext());
        applyTheme(doc, config);
    }

    @Override
    public void onPrevClicked() {
        showPage(pageIndex - 1);
    }

    /**
     * Returns this so setListener and setEditMode can be chained before setDocument.
     */
    public DocSignFragment setListener(@Nullable Listener listener) {
        this.listener = listener;
        return this;
    }

    public DocSignFragment setEditMode(EditMode editMode) {
        this.editMode = editMode;
        return this;
    }

    @Nullable
    private ConsentConfig readConsentConfig(@NonNull String docJson) {
        try {
            JsonData doc = new JsonData(docJson);
            String consentStr = doc.getString("doc_consent");
            if (TextUtils.isEmpty(consentStr)) {
                return null;
            }
            return new Gson().fromJson(consentStr, ConsentConfig.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callbacks to the host; fetchAccount must return the raw account JSON with a theme under
     * raw_content for the wallpaper fallback.
     */
    public interface Listener {
        void onViewSelected();

        void onIncomplete();

        void onSubmitDocument(@NonNull String json, long timestamp, @NonNull List<JsonData> fields);

        void fetchAccount(String id, Callback2<String> callback);

        void setTitle2(String title);
    }
}
