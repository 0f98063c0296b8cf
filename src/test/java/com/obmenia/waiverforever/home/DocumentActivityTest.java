/*
 * Runs the kiosk screen and the screens it leads to against a local backend, after signing in and
 * downloading every enabled template. Setup resets two private fields of the template manager
 * singleton, fetches the templates, polls until each enabled one has a loaded document, and marks
 * the main template as current. Screens open through a shared Screens holder, which teardown
 * closes before the backend stops. next() follows an activity's started intents to a given screen
 * type, while field(), enterName() and tickAndSign() find and fill components on the form's
 * current page. Many steps poll with AppTesting.await because loading, scanning and uploads answer
 * after the click, not during it.
 */
package com.obmenia.waiverforever.home;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.net.Uri;
import com.obmenia.router.commands.RenewWaiverCommand;
import com.obmenia.router.commands.ScanToCheckInActivity;
import com.obmenia.template.component.MinorView;
import com.obmenia.waiverforever.recentlysigned.WaiversDetailActivity;
import com.obmenia.waiverforever.settings.PasswordManagerActivity;
import com.obmenia.waiverforever.settings.PasswordStore;
import com.obmenia.waiverforever.splashpage.SplashActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;
import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.rn.tab.NativeKioskFragment;
import com.obmenia.template.ViewIds;
import com.obmenia.template.component.CheckboxView;
import com.obmenia.template.component.DateView;
import com.obmenia.template.component.EmailView;
import com.obmenia.template.component.NameView;
import com.obmenia.template.component.PictureView;
import com.obmenia.template.component.SignatureFieldView;
import com.obmenia.template.component.signature.SignaturePadDialogView;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.NoOpCallback;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.waivermanager.model.Template;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import database.DocDatabase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.waiver.core.TemplateManager;
import backend.BackendServer;
import testing.AppTesting;
import testing.Screens;

/**
 * The kiosk with the owner's templates downloaded, as after signing in: entered from the console
 * (5.1), a template searched and picked in the drawer, which lists none with multiple waivers off
 * (5.2), the main template shown once the current one is gone (5.3), Clear (5.23), a waiver filled
 * with a photo (5.22), paged back (5.32), confirmed, previewed as a PDF and kept for upload (5.24,
 * 5.25), the thank-you page (5.26), a renewed waiver signed (5.27), the splash page's pick (5.28),
 * Exit kiosk (5.29), the drawer and double Back leaving behind the passcode (5.32, 5.30), the
 * passcode cleared with the account's password (5.31), Check in scanning a waiver's code (14.2),
 * the onboarding guide back to the console (5.33).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
    private BackendServer backend;

    @Before
    public void signInAndDownloadTheTemplates() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        TemplateManager templates = TemplateManager.getInstance();
        // A fetch an earlier test's kiosk left running lost its answer with that test's main looper.
        ReflectionHelpers.setField(templates, "loading", false);
        ((List<?>) ReflectionHelpers.getField(templates, "listeners")).clear();
        boolean[] fetched = {false};
        templates.fetchTemplates(new NoOpCallback<List<Template>>() {
            @Override
            public void onSuccess(List<Template> list) {
                fetched[0] = true;
            }
        });
        // The fetch callback alone is not enough: every enabled template's document must also have
        // loaded before any kiosk opens.
        AppTesting.await(() -> fetched[0] && templates.getEnabledTemplates().stream().allMatch(t -> templates.loadDocument(t) != null));
        // The kiosk last showed the main template.
        templates.setCurrentTemplate(templates.findTemplateByDocKey("dk-kayak"));
    }

    @After
    public void closeScreens() {
        screens.close();
        backend.stop();
    }

    /**
     * Initialised per instance, and JUnit makes a new instance for each test method, so every test
     * gets its own holder.
     */
    private final Screens screens = new Screens();

    /** Opens the next screen of that type the activity starts (passing a progress screen). */
    private <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] found = {null};
        AppTesting.await(() -> {
            // Drains the started intents in order and skips any of another type until one matches;
            // consumed intents are gone, so later reads see only what was started afterwards.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return screens.open(type, found[0]);
    }

    /** The kiosk opened on the template of that key. */
    private DocumentActivity kiosk(String docKey, String title) throws InterruptedException {
        DocumentActivity kiosk = screens.open(DocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class).putExtra("doc_key", docKey));
        // The title changes once the chosen template has loaded, so waiting on it avoids reading
        // the previous template's form.
        AppTesting.await(() -> title(kiosk).equals(title));
        return kiosk;
    }

    private static String title(Activity kiosk) {
        return ((TextView) kiosk.findViewById(R.id.middle_view)).getText().toString();
    }

    /** Draws a second of frames, as the screen does, which moves the drawer's slide. */
    private static void slide(Activity kiosk) {
        // A bitmap canvas lets the decor view draw without a display; 20 frames 50 ms apart make
        // one second of animation.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            kiosk.getWindow().getDecorView().draw(frame);
        }
    }

    /** A view of the drawer's header (Splash page, Check in, Exit kiosk). */
    private static View header(DocumentActivity kiosk, int id) {
        ListView drawer = kiosk.findViewById(R.id.left_drawer);
        // Position 0 of the drawer list is the header row; it is built fresh with a null convert
        // view, and the requested child is taken from it.
        return drawer.getAdapter().getView(0, null, drawer).findViewById(id);
    }

    /** The field of that type on the form's page, or null. */
    private static <T extends View> T field(Activity kiosk, Class<T> type) {
        ViewGroup page = kiosk.findViewById(ViewIds.page_container);
        // Only direct children of the page container are checked and the first match wins; with no
        // page yet, the result is null.
        for (int i = 0; page != null && i < page.getChildCount(); i++) {
            if (type.isInstance(page.getChildAt(i))) return type.cast(page.getChildAt(i));
        }
        return null;
    }

    /** Types the signer's name into the Name field's dialog. */
    private static void enterName(Activity kiosk, String first, String last) {
        tap(field(kiosk, NameView.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.leading_name_input)).setText(first);
        ((EditText) dialog.findViewById(R.id.trailing_name_input)).setText(last);
        tap(dialog.findViewById(R.id.positiveButton));
    }

    /** Ticks the box and signs on the pad. */
    private static void tickAndSign(Activity kiosk) {
        // The inner checkbox is tapped rather than the field's row.
        tap(field(kiosk, CheckboxView.class).findViewById(R.id.checkbox));
        // Opening the field shows the pad dialog; its delegate is then given a blank 200 by 100
        // bitmap as the saved signature.
        tap(field(kiosk, SignatureFieldView.class));
        ((SignaturePadDialogView) ShadowDialog.getLatestDialog().findViewById(R.id.signaturePad)).getDelegate()
                .onSaved(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void clearEmptiesTheFilledPage() throws Exception {
        // Opened without extras, the kiosk shows the current template set in setup.
        DocumentActivity kiosk = screens.open(DocumentActivity.class, null);
        TextView right = kiosk.findViewById(R.id.tv_right);
        AppTesting.await(() -> kiosk.findViewById(R.id.emailText) != null);
        // On a form page the right-hand action reads Clear.
        assertEquals(kiosk.getString(R.string.clear), right.getText().toString());

        TextView email = kiosk.findViewById(R.id.emailText);
        // The Email field opens its input dialog.
        ((View) email.getParent().getParent()).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.emailInput)).setText("zoe@mail.test");
        input.findViewById(R.id.positiveButton).performClick();
        assertEquals("zoe@mail.test", email.getText().toString());

        kiosk.findViewById(R.id.ll_right).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Clear first asks for confirmation; the positive button wipes the page, and the wipe
        // shows up later, hence the poll.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTesting.await(() -> ((TextView) kiosk.findViewById(R.id.emailText)).length() == 0);

        // The view is looked up again rather than reused, so the check reads whatever view the
        // page now holds.
        assertEquals("", ((TextView) kiosk.findViewById(R.id.emailText)).getText().toString());
    }

    @Test
    public void enterKioskFromTheConsoleShowsTheMainTemplate() throws Exception {
        // A bare FragmentActivity hosts the console's kiosk fragment; commitNow attaches it
        // synchronously, so its button exists for the next tap.
        FragmentActivity console = screens.open(FragmentActivity.class, null);
        console.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NativeKioskFragment()).commitNow();
        tap(console.findViewById(R.id.ll_enter_kiosk));
        DocumentActivity kiosk = next(console, DocumentActivity.class);
        AppTesting.await(() -> field(kiosk, EmailView.class) != null);

        assertEquals("Kayak Rental Waiver", title(kiosk));
        // The drawer's header and the four enabled templates.
        ListView drawer = kiosk.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
    }

    @Test
    public void drawerSearchFindsTheTemplateToSign() throws Exception {
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");
        ((EditText) kiosk.findViewById(R.id.et_search_keyword)).setText("night");
        // 600 ms of idle lets delayed work posted by the search box run before the list is
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView drawer = kiosk.findViewById(R.id.left_drawer);
        // Two rows: the header plus the single template whose name matches "night".
        assertEquals(2, drawer.getAdapter().getCount());

        // Position 1 is the first template row below the header; the id argument is 1 as well.
        drawer.performItemClick(null, 1, 1);
        AppTesting.await(() -> title(kiosk).equals("Night Paddle Waiver"));

        // This template opens on a consent page, whose title is checked instead of form fields.
        assertEquals("Before you sign", ((TextView) kiosk.findViewById(R.id.consent_title)).getText().toString());
    }

    @Test
    public void drawerListsNoTemplatesWithMultipleWaiversOff() throws Exception {
        // The preference is set before the kiosk opens, so the drawer is built with it.
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "multiple_waivers", false);
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");

        // Only its header.
        assertEquals(1, ((ListView) kiosk.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void templateRemovedFromTheAccountGivesWayToTheMainOne() throws Exception {
        // The kiosk last showed the night paddle's waiver, which the owner has since deleted on the web.
        TemplateManager.getInstance().setCurrentTemplate(TemplateManager.getInstance().findTemplateByDocKey("dk-night"));
        // The backend's state is read by reflection; removing element 4 of the first account's
        // templates drops the night paddle's waiver from the next fetch.
        JsonObject account = ((JsonObject) ReflectionHelpers.getField(backend, "state")).getAsJsonArray("accounts").get(0).getAsJsonObject();
        account.getAsJsonArray("templates").remove(4);

        DocumentActivity kiosk = screens.open(DocumentActivity.class, null);
        // Waiting on both the title and the email field makes sure the main template's form has
        // finished loading.
        AppTesting.await(() -> title(kiosk).equals("Kayak Rental Waiver") && field(kiosk, EmailView.class) != null);

        assertEquals("Kayak Rental Waiver", title(kiosk));
        // Three enabled templates remain, so the deleted one is gone from the manager as well.
        assertEquals(3, TemplateManager.getInstance().getEnabledTemplates().size());
    }

    @Test
    public void kayakWaiverWithPhotoIsConfirmedPreviewedSubmittedAndThanked() throws Exception {
        // With auto_upload off, the submitted waiver stays in the local database, which is emptied
        // first so that the counts start at zero.
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "auto_upload", false);
        DocDatabase.getInstance().clearAll();
        // The picture field needs camera permission before it starts the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");
        enterName(kiosk, "Ann", "Lee");
        // The date dialog's content holds the picker as its first child; DatePicker months start
        // at 0, so month 3 is April.
        tap(field(kiosk, DateView.class));
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) date.findViewById(R.id.content)).getChildAt(0)).updateDate(1990, 3, 2);
        tap(date.findViewById(R.id.positiveButton));
        // Next moves to the second page, and Back returns to the first so the kept name can be
        // checked.
        tap(kiosk.findViewById(R.id.btn_next));
        // Back returns to the first page, still filled.
        kiosk.onBackPressed();
        assertEquals("Ann Lee", field(kiosk, NameView.class).displayText.getText().toString());
        // Next again, to the page that holds the picture, checkbox and signature fields.
        tap(kiosk.findViewById(R.id.btn_next));

        // The photo as the capture screen leaves it.
        tap(field(kiosk, PictureView.class));
        Intent capture = shadowOf(kiosk).getNextStartedActivity();
        // The capture intent names the file to write; a 640 by 480 JPEG at quality 90 is saved
        // there, and the same path comes back with RESULT_OK.
        String photo = capture.getStringExtra("filePath");
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        shadowOf(kiosk).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("filePath", photo));
        // The picture appears only after the result is processed, so the test polls for the
        // drawable.
        AppTesting.await(() -> ((ImageView) field(kiosk, PictureView.class).findViewById(ViewIds.pictureImage)).getDrawable() != null);
        tickAndSign(kiosk);
        tap(kiosk.findViewById(R.id.btn_submit));

        // The template asks to confirm, then previews the PDF.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        // Not destroyed after the test: closing its PDF's descriptor needs java.io opened to Robolectric.
        PreviewPdfActivity preview = Robolectric.buildActivity(PreviewPdfActivity.class, shadowOf(kiosk).getNextStartedActivity()).setup().get();
        // The PDF renders asynchronously; Submit is tapped only once it reports pages.
        PDFView pdf = preview.findViewById(R.id.pdfView);
        AppTesting.await(() -> pdf.getPageCount() > 0);
        tap(preview.findViewById(R.id.btn_submit));
        // peek rather than get leaves the intent queued, so next() can still find the thank-you
        // screen.
        AppTesting.await(() -> shadowOf(kiosk).peekNextStartedActivity() != null);

        // One kept document holding the signer's first name, plus one unsynced picture, show that
        // the waiver and its photo were stored locally.
        List<ResultDoc> kept = DocDatabase.getInstance().loadKioskDocs();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getContentJSON().contains("\"first_name\":\"Ann\""));
        assertEquals(1, DocDatabase.getInstance().getUnSyncedPictures().size());
        SignedTksActivity thanks = next(kiosk, SignedTksActivity.class);
        assertEquals("Thanks, enjoy the water!", ((TextView) thanks.findViewById(R.id.tv_message)).getText().toString());
        // The thank-you page hides its powered-by strip for this account.
        assertEquals(View.GONE, thanks.findViewById(R.id.ll_powered_by).getVisibility());
    }

    @Test
    public void splashPagePickOpensThatWaiver() throws Exception {
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");
        tap(header(kiosk, R.id.show_splash_page));
        Intent intent = shadowOf(kiosk).getNextStartedActivity();
        SplashActivity splash = screens.open(SplashActivity.class, intent);
        ViewGroup waivers = splash.findViewById(R.id.splashPageDocList);
        AppTesting.await(() -> waivers.getChildCount() == 2);

        // The front desk's page offers the kayak and the youth camp waivers.
        tap(waivers.getChildAt(1));
        // The splash's result code and intent are delivered to the kiosk as the answer to the
        // intent the kiosk started.
        shadowOf(kiosk).receiveResult(intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        AppTesting.await(() -> title(kiosk).equals("Youth Camp Consent"));

        // A minor field shows that the youth camp's form itself has loaded, not only its title.
        assertNotNull(field(kiosk, MinorView.class));
    }

    @Test
    public void exitKioskLeavesForTheConsole() throws Exception {
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");
        tap(header(kiosk, R.id.tv_exit_kiosk));

        assertEquals(AppConsoleActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
        // With no passcode set in this test, Exit kiosk starts the console and finishes the kiosk
        // directly.
        assertTrue(kiosk.isFinishing());
    }

    /** Types the digits on the passcode screen's keypad (1-9 are keys 0-8, 0 is key 9). */
    private static void typePasscode(PasswordManagerActivity screen, String digits) {
        ViewGroup keypad = screen.findViewById(R.id.number_keyboard);
        // digit - '1' maps '1' to 0 and '9' to 8, and '0' is special-cased to 9; for example,
        // "2468" taps keys 1, 3, 5 and 7.
        for (char digit : digits.toCharArray()) tap(keypad.getChildAt(digit == '0' ? 9 : digit - '1'));
        // The idle lets the screen check the complete code after the last key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void doubleBackLeavesOnlyWithThePasscode() throws Exception {
        PasswordStore.setPasscode(RuntimeEnvironment.getApplication(), "2468");
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");
        // Back first closes the open drawer.
        tap(kiosk.findViewById(R.id.fl_left));
        // The drawn frames carry the opening slide to its end, so the next Back finds the drawer
        // open.
        slide(kiosk);
        kiosk.onBackPressed();
        slide(kiosk);
        // No toast yet, because that Back only closed the drawer.
        assertNull(ShadowToast.getTextOfLatestToast());
        kiosk.onBackPressed();
        // The second Back warns, and a third one then asks for the passcode instead of leaving.
        assertEquals(kiosk.getString(R.string.toast_click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        kiosk.onBackPressed();
        Intent intent = shadowOf(kiosk).getNextStartedActivity();
        PasswordManagerActivity passcode = screens.open(PasswordManagerActivity.class, intent);

        // A wrong code shows the mismatch tip and keeps the screen open for another try.
        typePasscode(passcode, "1357");
        assertEquals(kiosk.getString(R.string.passcode_not_match), ((TextView) passcode.findViewById(R.id.tip)).getText().toString());
        assertFalse(passcode.isFinishing());
        typePasscode(passcode, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
        // The passcode screen's OK result is handed back to the kiosk by hand, and the kiosk then
        // starts the console.
        shadowOf(kiosk).receiveResult(intent, Activity.RESULT_OK, shadowOf(passcode).getResultIntent());

        assertEquals(AppConsoleActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasscodeIsClearedWithTheAccountPassword() throws Exception {
        PasswordStore.setPasscode(RuntimeEnvironment.getApplication(), "2468");
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");
        tap(header(kiosk, R.id.tv_exit_kiosk));
        // With a passcode set, Exit kiosk goes through the passcode screen instead of straight to
        // the console.
        PasswordManagerActivity passcode = next(kiosk, PasswordManagerActivity.class);

        tap(passcode.findViewById(R.id.clear_passcode));
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) verify.findViewById(R.id.password)).setText("paddle-2024");
        tap(verify.getButton(DialogInterface.BUTTON_POSITIVE));
        // The password check answers later, so the test waits until the passcode screen finishes.
        AppTesting.await(passcode::isFinishing);

        assertEquals(kiosk.getString(R.string.toast_settings_passcode_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(PasswordStore.hasPasscode(kiosk));
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
    }

    @Test
    public void checkInScansAWaiversCodeAndOpensIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A camera is registered so that the scanner has one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        DocumentActivity kiosk = kiosk("dk-kayak", "Kayak Rental Waiver");
        tap(header(kiosk, R.id.tv_check_in));
        ScanToCheckInActivity checkIn = next(kiosk, ScanToCheckInActivity.class);

        // The scanner reads the code on the signer's copy of the waiver.
        Intent scanner = shadowOf(checkIn).getNextStartedActivity();
        // The result uses the scanner's SCAN_RESULT and SCAN_RESULT_FORMAT extras; the text after
        // the prefix is the waiver key w-1.
        shadowOf(checkIn).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "WaiverForeverDocKey:w-1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));

        Intent detail = shadowOf(checkIn).getNextStartedActivity();
        assertEquals(WaiversDetailActivity.class.getName(), detail.getComponent().getClassName());
        // toUri(0) flattens the intent together with its extras, so the key is found wherever the
        // detail intent carries it.
        assertTrue(detail.toUri(0).contains("w-1"));
    }

    @Test
    public void renewedWaiverIsSignedAgain() throws Exception {
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "auto_upload", false);
        DocDatabase.getInstance().clearAll();
        FragmentActivity screen = screens.open(FragmentActivity.class, null);
        // The link of the renewal the backend sent for the youth camp's waiver.
        new RenewWaiverCommand().execute(screen, Uri.parse("wfapp://renew_waiver?template_id=t-2&tracking_id=tr-9"));
        RenewActivity renew = next(screen, RenewActivity.class);
        enterName(renew, "Ana", "Lee");
        // The minor block's first field opens the same name dialog, here for the minor's name.
        tap(((MinorView) field(renew, MinorView.class)).getFields().get(0));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.leading_name_input)).setText("Kai");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.trailing_name_input)).setText("Lee");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        tap(field(renew, SignatureFieldView.class));
        ((SignaturePadDialogView) ShadowDialog.getLatestDialog().findViewById(R.id.signaturePad)).getDelegate()
                .onSaved(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        tap(renew.findViewById(R.id.btn_submit));
        AppTesting.await(renew::isFinishing);

        assertEquals(SignedTksActivity.class.getName(), shadowOf(renew).getNextStartedActivity().getComponent().getClassName());
        // The database was cleared first, so position 0 holds the renewed waiver, whose content
        // has the minor's first name.
        assertTrue(DocDatabase.getInstance().loadKioskDocs().get(0).getContentJSON().contains("\"first_name\":\"Kai\""));
    }

    @Test
    public void onboardingGuideLeadsFromTheDrawerBackToTheConsole() throws Exception {
        // The showBackToConsoleGuide extra turns on the guide's mask.
        DocumentActivity kiosk = screens.open(DocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class).putExtra("showBackToConsoleGuide", true));
        // The drawer opens on the way back to the console, which the guide's mask highlights.
        tap(kiosk.findViewById(R.id.fl_left));
        slide(kiosk);
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.fl_guide_to_console).getVisibility());
        tap(kiosk.findViewById(R.id.fl_enter_to_console));

        Intent console = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(AppConsoleActivity.class.getName(), console.getComponent().getClassName());
        // The console is asked to open on the dashboard tab.
        assertEquals("DashboardTabFragment", console.getStringExtra("tabName"));
    }
}
