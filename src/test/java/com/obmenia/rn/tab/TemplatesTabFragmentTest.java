/*
 * Covers the console's Templates tab through its nested fragments. Before each test, the code
 * signs in the owner against a fresh BackendServer, hosts the tab in a bare FragmentActivity and
 * settles until 5 rows are shown. settle advances the main looper's clock in small steps while
 * real time passes, so debounced filters and network replies can land. inTab finds the list,
 * detail or waiver fragment anywhere in the tab's child fragments. Started intents are read from
 * the host's shadow; any activity built from one goes into opened, so closeScreens destroys it.
 * Links are checked by following the backend's redirect without loading the target.
 */
package com.obmenia.rn.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obmenia.rn.tab.templates.TemplateListFragment;
import com.obmenia.rn.tab.templates.WaiverListFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.waivermanager.model.Template;
import com.obmenia.waiverforever.widget.view.SearchBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import app.account.ContentRecord;
import app.waiver.core.TemplateManager;
import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;

/**
 * The console's Templates tab of the owner (Harbor Kayaks: five templates, the canoe one
 * disabled): the list (4.1), searched (4.2), filtered by type (4.3) and tag (4.4), disabled ones
 * hidden (4.5); a template's detail with its settings kept and the rows the user's rights allow
 * (4.6, 4.15), its waivers (4.7), remote signing switched on (4.8), its link shared (4.9), its QR
 * code shown, shared and saved (4.10-4.12), the web builder's notice (4.14), the kiosk for that
 * template alone (4.13); the downloads a kiosk's opening makes (4.16).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTabFragmentTest {
    private BackendServer backend;
    /**
     * The bearer token from sign-in, reused when the test queries the backend's settings API
     * directly.
     */
    private String token;
    /**
     * Every controller added here is paused, stopped and destroyed in closeScreens, including
     * kiosks that tests open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private FragmentActivity host;
    /**
     * A single instance per test: the helpers search this fragment's children, so it must be the
     * one committed in setup.
     */
    private final TemplatesTabFragment tab = new TemplatesTabFragment();

    @Before
    public void signInAndOpenTheTab() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        opened.add(Robolectric.buildActivity(FragmentActivity.class).setup());
        host = (FragmentActivity) opened.get(0).get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Waits for the full list of five templates, so each test starts from the unfiltered list.
        settle(() -> titles().size() == 5);
    }

    @After
    public void closeScreens() {
        opened.forEach(controller -> controller.pause().stop().destroy());
        backend.stop();
    }

    /** Runs the main looper with its clock moving, as the list's filter waits (100 ms, 600 ms after typing), until done holds. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms real sleep plus 50 ms of looper time. That is about 3 s of
        // real time and 15 s of looper clock, which covers the 600 ms typing delay many times
        // over. If done never holds, settle returns without failing, and the caller's next
        // assertion reports it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // The real sleep lets work on other threads, such as HTTP replies from the backend,
            // make progress between looper steps.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The fragment of that type the tab shows: its list, a template's detail, the pages a detail opens. */
    private <T extends Fragment> T inTab(Class<T> type) {
        // A breadth-first search: each visited fragment's children are appended to the list being
        // walked. The first match is the shallowest one, and null means no fragment of that type
        // is attached.
        List<Fragment> found = new ArrayList<>(tab.getChildFragmentManager().getFragments());
        for (int i = 0; i < found.size(); i++) {
            if (type.isInstance(found.get(i))) return type.cast(found.get(i));
            found.addAll(found.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    private View list() {
        // Throws if the list fragment is missing or has no view yet.
        return inTab(TemplateListFragment.class).requireView();
    }

    private RecyclerView rows() {
        return list().findViewById(R.id.recycler_view);
    }

    private List<String> titles() {
        return titles(rows());
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children, so the counts the tests
        // compare are what is on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** Taps a row of the open filter panel. */
    private void pickFilter(int position) throws InterruptedException {
        RecyclerView panel = list().findViewById(R.id.recycler_view_filter);
        // The panel fills in later, so this waits until it has at least position + 1 rows before
        // tapping.
        settle(() -> panel.getChildCount() > position);
        tap(panel.getChildAt(position));
    }

    /** Opens the detail of the template at that row and waits for its settings. */
    private View openDetail(int row) throws InterruptedException {
        tap(rows().getChildAt(row));
        View operations = list().findViewById(R.id.ll_operations);
        // Tapping a row swaps in the detail inside the list fragment, and the operations block
        // becomes visible once the settings are in.
        settle(() -> operations.getVisibility() == View.VISIBLE);
        return list().findViewById(R.id.ll_detail);
    }

    private static String followed(String link) throws Exception {
        HttpURLConnection follow = (HttpURLConnection) new URL(link).openConnection();
        // With redirects off, the first response's Location header is the answer, showing where a
        // short link points without fetching the target; null means no redirect.
        follow.setInstanceFollowRedirects(false);
        return follow.getHeaderField("Location");
    }

    @Test
    public void tabListsTheTemplatesWithTheDisabledOneGreyed() {
        // Backend order is kept. The canoe template stays listed at index 2 until disabled ones
        // are hidden.
        assertEquals(List.of("Kayak Rental Waiver", "Youth Camp Consent", "Canoe Rental Waiver (2023)", "Guided Tour Registration", "Night Paddle Waiver"), titles());
        int grey = host.getResources().getColor(R.color.template_icon_bg_disable);
        // The disabled title is drawn in the disable colour, while an enabled one is title blue.
        assertEquals(grey, ((TextView) rows().getChildAt(2).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(host.getResources().getColor(R.color.title_blue), ((TextView) rows().getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void searchKeepsTheTitlesThatHoldTheWords() throws Exception {
        ((SearchBar) list().findViewById(R.id.searchBar)).getEtSearchKeyword().setText("rental");
        // The search is debounced, so this waits for the list to shrink to the two titles that
        // contain the word.
        settle(() -> titles().size() == 2);

        assertEquals(List.of("Kayak Rental Waiver", "Canoe Rental Waiver (2023)"), titles());
    }

    @Test
    public void recentlyUpdatedListsTheNewestChangeFirst() throws Exception {
        tap(list().findViewById(R.id.iv_types));
        // The third entry of the types panel orders the list by most recent change; picking it
        // closes the panel, as the fl_filter check shows.
        pickFilter(2);
        settle(() -> titles().get(0).equals("Night Paddle Waiver"));

        assertEquals(List.of("Night Paddle Waiver", "Guided Tour Registration", "Youth Camp Consent", "Kayak Rental Waiver", "Canoe Rental Waiver (2023)"), titles());
        assertEquals(View.GONE, list().findViewById(R.id.fl_filter).getVisibility());
    }

    @Test
    public void tagKeepsTheTemplatesCarryingIt() throws Exception {
        tap(list().findViewById(R.id.iv_tags));
        RecyclerView panel = list().findViewById(R.id.recycler_view_filter);
        // All plus the four tags, so 5 panel rows.
        settle(() -> panel.getChildCount() == 5);
        // All, then the tags by use: rental and tour (two each), water and camp.
        assertEquals("tour", ((TextView) panel.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        pickFilter(2);
        // Index 2 is the tour tag.
        settle(() -> titles().size() == 2);

        assertEquals(List.of("Guided Tour Registration", "Night Paddle Waiver"), titles());

        // All, the panel's first entry, filters on no tag.
        tap(list().findViewById(R.id.iv_tags));
        pickFilter(0);
        // Picking All restores every template, the disabled one included.
        settle(() -> titles().size() == 5);
        assertEquals(5, titles().size());
    }

    @Test
    public void hidingDisabledTemplatesDropsThemFromTheList() throws Exception {
        tap(list().findViewById(R.id.iv_menu));
        // The overflow menu opens as a popup window whose content is a ListView of MenuItems.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(host.getString(R.string.hide_disabled_templates), ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        // Clicks position 0, the hide-disabled item checked on the line above.
        menu.performItemClick(null, 0, 0);
        settle(() -> titles().size() == 4);

        assertFalse(titles().contains("Canoe Rental Waiver (2023)"));
    }

    @Test
    public void detailShowsTheWaiverCountAndKeepsTheSettings() throws Exception {
        View detail = openDetail(0);
        TextView count = detail.findViewById(R.id.tv_waiver_count);
        // The waiver count arrives after the detail opens, so this waits for the text separately
        // from openDetail.
        settle(() -> count.length() > 0);

        assertEquals("Kayak Rental Waiver", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("4", count.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_modify_template).getVisibility());
        // The settings the kiosk reads (thank-you page, confirmation) are the backend's.
        assertEquals("Thanks, enjoy the water!", TemplateManager.getInstance().loadSettings("t-1").thankYouMessage);
        assertTrue(TemplateManager.getInstance().loadSettings("t-1").confirmBeforeSubmit);
    }

    @Test
    public void deskStaffSeeTheWaiversButCannotChangeTheTemplate() throws Exception {
        // The desk account signs in after the tab was built by setup, and before the detail is
        // opened.
        AppTesting.signIn(backend, "desk@harbor-kayaks.test", "front-desk-7");
        View detail = openDetail(0);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_waiver_list).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_remote_sign_switch).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_modify_template).getVisibility());
    }

    @Test
    public void waiverListShowsThisTemplatesWaivers() throws Exception {
        tap(openDetail(0).findViewById(R.id.rl_waiver_list));
        // The waiver list replaces the detail inside the tab, so this waits until the fragment
        // exists and more than one row is laid out.
        settle(() -> inTab(WaiverListFragment.class) != null && ((RecyclerView) inTab(WaiverListFragment.class).requireView().findViewById(R.id.recycler_view)).getChildCount() > 1);
        View waivers = inTab(WaiverListFragment.class).requireView();

        assertEquals("Kayak Rental Waiver", ((TextView) waivers.findViewById(R.id.tv_title)).getText().toString());
        // Its newest waivers first.
        assertEquals(List.of("Adam Bell", "Mia Cole"), titles(waivers.findViewById(R.id.recycler_view)).subList(0, 2));
    }

    @Test
    public void remoteSignSwitchTurnsItOnAtTheBackend() throws Exception {
        View detail = openDetail(0);
        View share = detail.findViewById(R.id.rl_share_remote_sign);
        // The share row stays hidden until remote signing is on.
        assertEquals(View.GONE, share.getVisibility());

        tap(detail.findViewById(R.id.sw_remote_sign));
        settle(() -> share.getVisibility() == View.VISIBLE);

        // Asks the backend directly, with the owner's token and t-1 in X-Template-ID, so the
        // switch is proven to have reached the server and not just the screen.
        HttpURLConnection settings = (HttpURLConnection) new URL(backend.baseUrl() + "/api/v3/waiverSettings/getSettings").openConnection();
        settings.setRequestProperty("Authorization", "Bearer " + token);
        settings.setRequestProperty("X-Template-ID", "t-1");
        assertTrue(new String(settings.getInputStream().readAllBytes()).contains("\"remoteSignEnabled\":true"));
    }

    @Test
    public void shareLinkOffersTheShortLinkToTheSigningPage() throws Exception {
        // Remote signing is on for the youth camp.
        tap(openDetail(1).findViewById(R.id.rl_share_remote_sign));
        settle(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share link is the text of the intent wrapped inside the chooser.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("https://app.signing.example/pending/t-2", followed(link));
    }

    /** Opens the youth camp's QR code and answers its image once drawn. */
    private Bitmap openQrCode() throws InterruptedException {
        tap(openDetail(1).findViewById(R.id.rl_remote_qr_code));
        // A one-element array, because the lambda below cannot assign a local variable, and the
        // view is looked up again on every round.
        android.widget.ImageView[] image = new android.widget.ImageView[1];
        // Waits until the view exists, holds a drawable and has been laid out with a width.
        settle(() -> (image[0] = list().findViewById(R.id.iv_qr_code)) != null && image[0].getDrawable() != null && image[0].getWidth() > 0);
        return ((BitmapDrawable) image[0].getDrawable()).getBitmap();
    }

    @Test
    public void qrCodeHoldsTheShortLinkToTheSigningPage() throws Exception {
        Bitmap qr = openQrCode();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Reads the drawn pixels back through ZXing's QR reader, so the code's content is checked,
        // not just that an image exists.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        assertEquals("https://app.signing.example/pending/t-2", followed(link));
    }

    @Test
    public void qrCodeIsSharedAsAPictureAndSavedToTheGallery() throws Exception {
        openQrCode();
        tap(list().findViewById(R.id.btn_share));
        // The share goes through a chooser; the wrapped intent carries the picture as a stream.
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));

        // Granted before saving, so the save path writes to the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Where the gallery keeps the first picture added to it.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(host.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        // The saved image's bytes land in the stream registered above, and the toast confirms the
        // save.
        tap(list().findViewById(R.id.btn_save));

        assertEquals(host.getString(R.string.qr_code_saved), ShadowToast.getTextOfLatestToast());
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]);
        assertEquals((byte) 0xD8, gallery.toByteArray()[1]);
    }

    @Test
    public void modifyTemplateShowsTheWebBuildersNotice() throws Exception {
        tap(openDetail(0).findViewById(R.id.rl_modify_template));
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        tap(notice.findViewById(R.id.tv_confirm));

        // Tapping confirm dismisses the notice.
        assertFalse(notice.isShowing());
    }

    @Test
    public void signViaKioskOpensTheKioskOnThisTemplateAlone() throws Exception {
        // The templates as the sync after signing in keeps them.
        TemplateManager templates = TemplateManager.getInstance();
        // The same fetch the sign-in sync makes; passing null gives no callback, so the wait below
        // watches the result.
        templates.fetchTemplates(null);
        // Waits until every enabled template has its document loaded, so the kiosk opens with
        // forms to show.
        settle(() -> templates.getEnabledTemplates().stream().allMatch(t -> templates.loadDocument(t) != null));
        // Row 3 is Guided Tour Registration.
        tap(openDetail(3).findViewById(R.id.rl_sign_via_kiosk));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), started.getComponent().getClassName());
        // Builds the kiosk from the recorded intent, so it carries the extras that limit it to
        // this template.
        ActivityController<DocumentActivity> kiosk = Robolectric.buildActivity(DocumentActivity.class, started).setup();
        opened.add(kiosk);
        ListView drawer = kiosk.get().findViewById(R.id.left_drawer);
        // A count of 2 means the drawer's header plus one template.
        settle(() -> drawer.getAdapter().getCount() == 2);

        // The drawer's header, then the one template, whose form is shown.
        assertEquals("Guided Tour Registration", ((Template) drawer.getAdapter().getItem(1)).title);
        assertTrue(kiosk.get().findViewById(R.id.phoneField).isShown());
    }

    @Test
    public void openingTheKioskDownloadsTheEnabledTemplates() throws Exception {
        // A device that has kept none.
        DocDatabase.getInstance().clearAll();
        // A ConcurrentHashMap key set, which tolerates the listener adding from another thread
        // while settle reads its size.
        Set<String> downloaded = ConcurrentHashMap.newKeySet();
        // Registered before the kiosk opens, so every download it triggers is seen.
        TemplateManager.getInstance().getDownloadQueue().addListener(new TemplateManager.TemplateListener() {
            public void onDownloadStarted(TemplateManager.TemplateDownloadTask task) {
            }

            public void onDownloadFailed(TemplateManager.TemplateDownloadTask task, String errorMsg) {
            }

            public void onDownloadSucceeded(TemplateManager.TemplateDownloadTask task, ContentRecord record) {
                downloaded.add(record.getValue());
            }
        });
        // The kiosk's refresh icon fades in and spins until its templates are in: as on a device
        // (and in the app's host), a view's animation steps only as its frames are drawn.
        ShadowView.setUseRealViewAnimations(true);
        try {
            opened.add(Robolectric.buildActivity(DocumentActivity.class).setup());
            // Four, because the canoe template is disabled and only the enabled ones are
            // downloaded.
            settle(() -> downloaded.size() == 4);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }

        assertEquals(Set.of("Kayak Rental Waiver", "Youth Camp Consent", "Guided Tour Registration", "Night Paddle Waiver"), downloaded);
        // Besides the listener's record, the store now holds content for t-5.
        assertNotNull(DocDatabase.getInstance().findContent("t-5"));
    }
}
