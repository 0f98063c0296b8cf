/*
 * Builds a DocSignFragment inside a bare FragmentActivity, feeds it template JSON, and drives its
 * field views the way a signer would: taps, dialogs, the signature pad and full-screen signing.
 * Templates come either from the backend's seed resource through seededTemplate or from inline
 * JSON through showFields. Results are read from each field's JSON object or from what the
 * listener captured on submit. page() and field() look only at direct children of the current page
 * container, so a field can be found only while its page is showing. The test runs under a plain
 * Application, so AppContext is given the application by hand.
 */
package com.obmenia.template;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.template.component.AddressView;
import com.obmenia.template.component.AgeView;
import com.obmenia.template.component.AnswerView;
import com.obmenia.template.component.NumberView;
import com.obmenia.template.component.PhoneView;
import com.obmenia.template.component.signature.FullscreenSignatureActivity;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.template.component.BaseView;
import com.obmenia.template.component.CheckboxView;
import com.obmenia.template.component.DateView;
import com.obmenia.template.component.EmailView;
import com.obmenia.template.component.FieldViewFactory;
import com.obmenia.template.component.MinorView;
import com.obmenia.template.component.NameView;
import com.obmenia.template.component.PictureView;
import com.obmenia.template.component.SignatureFieldView;
import com.obmenia.template.component.TextDialog;
import com.obmenia.template.component.signature.SignaturePadDialogView;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.home.RequiredFieldsHighlight;
import com.obmenia.waiverforever.utils.Callback2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.document.ScannedData;
import app.template.BarcodeScanLauncher;
import app.ui.AppContext;
import backend.BackendServer;
import json.JsonData;
import theme.ColorOverrides;
import user.CurrentUser;

/**
 * The signing form as the kiosk shows it: the stand-in backend's seeded templates rendered by
 * DocSignFragment (5.4), filled through the fields, validated page by page (5.6) and submitted:
 * consent (5.5), name (5.7), email (5.8), phone and its country code (5.9), age (5.10), short
 * answer (5.11), address (5.12), date (5.13), checkbox (5.14), choices (5.15), signature drawn,
 * typed or drawn full screen (5.16, 5.17), repeat group (5.18), initials (5.19), number (5.20),
 * info block (5.21), photo (5.22), and a licence scan's fields (14.3's form side, with the
 * user's ID-scan flag set: no seeded account has it). (A plain Application while WaiverApp is not
 * in the build.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocSignFragmentTest {
    /**
     * Holds each document string passed to onSubmitDocument, in submit order.
     */
    private DocSignFragment fragment;
    /**
     * Collects the field list that comes with each submit; the photo test reads its first entry.
     */
    private final List<String> submitted = new ArrayList<>();
    /**
     * Counts onViewSelected calls, checked after a scan is launched.
     */
    private final List<JsonData> pictures = new ArrayList<>();
    private int selections;

    @Before
    public void setUp() {
        // AppContext is given the Robolectric application before the fragment is built.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new DocSignFragment();
        // commitNow attaches the fragment at once, so requireView works as soon as setUp returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setListener(new DocSignFragment.Listener() {
            @Override
            public void onViewSelected() {
                selections++;
            }

            @Override
            public void onIncomplete() {
            }

            @Override
            public void onSubmitDocument(@NonNull String json, long timestamp, @NonNull List<JsonData> fields) {
                submitted.add(json);
                pictures.addAll(fields);
            }

            // Answers the account lookup at once with null, so anything waiting on it continues
            // without an account.
            @Override
            public void fetchAccount(String id, Callback2<String> callback) {
                callback.onSuccess(null);
            }

            @Override
            public void setTitle2(String title) {
            }
        }).setEditMode(new RequiredFieldsHighlight());
    }

    private static String seededTemplate(String id) throws Exception {
        // The seed file sits beside BackendServer as a resource and is decoded as UTF-8.
        JSONObject seed = new JSONObject(new String(BackendServer.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8));
        // Only the first account's templates are searched.
        JSONArray templates = seed.getJSONArray("accounts").getJSONObject(0).getJSONArray("templates");
        for (int i = 0; i < templates.length(); i++) {
            if (id.equals(templates.getJSONObject(i).getString("id"))) {
                // The template's raw_content object is turned back into a string, the form
                // setDocument takes.
                return templates.getJSONObject(i).getJSONObject("raw_content").toString();
            }
        }
        // An unknown id fails the test with the id as the message.
        throw new AssertionError(id);
    }

    private ViewGroup page() {
        // The current page's fields are the direct children of this container.
        return fragment.requireView().findViewById(ViewIds.page_container);
    }

    private <T extends View> T field(Class<T> type) {
        // The first child of the requested type wins, so a second field of the same kind is never
        // returned; tests with two of a kind index children instead.
        for (int i = 0; i < page().getChildCount(); i++) {
            if (type.isInstance(page().getChildAt(i))) return type.cast(page().getChildAt(i));
        }
        throw new AssertionError(type.getSimpleName() + " not on the page");
    }

    private void tap(int buttonId) {
        page().findViewById(buttonId).performClick();
        // Idling the main looper runs posted work, such as building the next page, before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seededWaiverIsFilledPageByPageAndSubmitted() throws Exception {
        // Loading the template also applies its theme, which shows up as an override of the
        // primary colour.
        fragment.setDocument(seededTemplate("t-1"));
        assertEquals(Integer.valueOf(0xFF1E88E5), ColorOverrides.INSTANCE.getColor(R.color.colorPrimary));

        // An empty first page does not let the signer on.
        tap(R.id.btn_next);
        // The required-field error appears on the name field, showing the page was not advanced.
        assertEquals("This field is required.", ((TextView) field(NameView.class).findViewById(ViewIds.errorText)).getText().toString());

        // The name through its dialog, the birth date as a scan writes it.
        field(NameView.class).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.leading_name_input)).setText("Ann");
        ((EditText) nameDialog.findViewById(R.id.trailing_name_input)).setText("Lee");
        nameDialog.findViewById(ViewIds.positiveButton).performClick();
        // The two typed parts are shown joined with a single space.
        assertEquals("Ann Lee", field(NameView.class).displayText.getText().toString());
        // The date is set from year, month and day strings, as a scan fills it, rather than
        // through a picker.
        field(DateView.class).setDate("1990", "4", "2");
        tap(R.id.btn_next);

        // Page two: the box ticked, the signature given and the photo taken.
        assertTrue(page().getChildAt(0) instanceof CheckboxView);
        // Tapping the photo field asks for an image; setSelectedImage then hands back a 40 by 30
        // bitmap as if one had been taken.
        field(PictureView.class).performClick();
        fragment.setSelectedImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        field(CheckboxView.class).findViewById(ViewIds.checkbox).performClick();
        field(SignatureFieldView.class).performClick();
        SignaturePadDialogView pad = ShadowDialog.getLatestDialog().findViewById(ViewIds.signaturePad);
        // The pad's save callback is called directly with a blank bitmap, standing for a finished
        // drawing.
        pad.getDelegate().onSaved(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        tap(R.id.btn_submit);

        assertEquals(1, submitted.size());
        JsonData doc = new JsonData(submitted.get(0));
        // The submitted document keeps the template's field order, so fixed positions reach the
        // name, date and signature entries.
        assertEquals("Ann", doc.getArray("doc_content").getObject(1).getString("first_name"));
        assertEquals("1990", doc.getArray("doc_content").getObject(3).getString("year"));
        assertFalse(doc.getArray("doc_content").getObject(6).getString("signature_data").isEmpty());
        // The photo is written to a file, and its path travels in localPath of the submitted field
        // list.
        assertTrue(new java.io.File(pictures.get(0).getString("localPath")).isFile());
    }

    @Test
    public void emailMustLookLikeOne() throws Exception {
        fragment.setDocument(seededTemplate("t-1"));
        EmailView email = field(EmailView.class);
        // The address is written straight into the field's JSON, bypassing the dialog, so only
        // validation is exercised.
        email.getJSONObject().put("email", "ann.example.test");

        // An address with no at-sign fails validation and shows the field's error text.
        assertFalse(email.validate());
        assertEquals("Please enter a valid email address.", ((TextView) email.findViewById(ViewIds.errorText)).getText().toString());
    }

    @Test
    public void licenceScanFillsTheNameAndBirthDate() throws Exception {
        // A user whose other.scan_id is true gets scanning for this form.
        CurrentUser.setUser("{\"other\":{\"scan_id\":true}}");
        fragment.setDocument(seededTemplate("t-1"));
        NameView name = field(NameView.class);
        BarcodeScanLauncher.launch(name);
        // Launching the scan reports one view selection to the listener.
        assertEquals(1, selections);

        ScannedData data = new ScannedData();
        data.firstName = "Robin";
        data.middleName = "";
        data.lastName = "Shore";
        data.birthYear = "1985";
        data.birthMonth = "7";
        data.birthDay = "14";
        // applySignatures spreads the scan over the form: name parts into the name field, birth
        // parts into the date field.
        fragment.applySignatures(data);

        assertEquals("Robin", name.getJSONObject().getString("first_name"));
        assertEquals("Shore", name.getJSONObject().getString("last_name"));
        assertEquals("1985", field(DateView.class).getJSONObject().getString("year"));
    }

    @Test
    public void logicShowsAFieldOnlyWhileItsConditionHolds() {
        // The condition's field 0 is the checkbox at position 0, and value true makes the answer
        // depend on it being ticked.
        fragment.setDocument("{\"version\":\"7.0\",\"theme\":\"{}\",\"global_settings\":\"{}\",\"doc_consent\":\"\",\"doc_content\":["
                + "{\"type\":\"checkbox_field\",\"title_text\":\"I have allergies\",\"checked\":false},"
                + "{\"type\":\"short_answer_field\",\"title_text\":\"Which?\",\"answer\":\"\","
                + "\"logic\":{\"conditions\":[{\"field\":0,\"value\":true}]}}]}");
        BaseView answer = (BaseView) page().getChildAt(1);
        // The condition is false while the box is unticked, so the answer starts hidden.
        assertEquals(View.GONE, answer.getVisibility());

        field(CheckboxView.class).findViewById(ViewIds.checkbox).performClick();

        assertEquals(View.VISIBLE, answer.getVisibility());
        // Visibility and the field's own hidden flag change together once the condition holds.
        assertFalse(answer.isHidden());
    }

    @Test
    public void consentCoversTheFormUntilAgreed() {
        // doc_consent is itself a JSON string nested inside the document, so its quotes are
        // escaped a second time.
        fragment.setDocument("{\"version\":\"7.0\",\"theme\":\"{}\",\"global_settings\":\"{}\","
                + "\"doc_consent\":\"{\\\"enabled\\\":true,\\\"title\\\":\\\"Before you sign\\\"}\","
                + "\"doc_content\":[{\"type\":\"checkbox_field\",\"title_text\":\"I agree\",\"checked\":false}]}");
        TextView title = fragment.requireView().findViewById(R.id.consent_title);
        assertEquals("Before you sign", title.getText().toString());

        fragment.requireView().findViewById(R.id.consent_agree).performClick();

        // After agreeing, the consent view is removed, so its title is no longer found at all.
        assertNull(fragment.requireView().findViewById(R.id.consent_title));
    }

    @Test
    public void readOnlyPhoneShowsItsCallingCode() {
        // The trailing true builds the field in its read-only form.
        BaseView phone = FieldViewFactory.create(fragment.requireContext(), new JsonData(
                "{\"type\":\"phone_field\",\"phone\":\"7700 900123\",\"country_code\":\"GB\",\"show_country_code\":true}"), true);

        // The region is shown as its calling code ahead of the number: GB becomes +44.
        assertEquals("+44 7700 900123", ((TextView) phone.findViewById(ViewIds.phoneField)).getText().toString());
    }

    @Test
    public void textDialogPositiveButtonRunsItsListener() {
        boolean[] ran = {false};
        // setPositiveButton returns the dialog, so building it and wiring the listener chain in
        // one statement.
        TextDialog dialog = new TextDialog(fragment.requireContext()).setPositiveButton("Submit", (d, which) -> ran[0] = true);
        dialog.show();

        dialog.getDialog().findViewById(ViewIds.positiveButton).performClick();

        assertTrue(ran[0]);
        // The click both runs the listener and dismisses the dialog.
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void repeatGroupAddsAPairOfItsFields() throws Exception {
        fragment.setDocument(seededTemplate("t-2"));
        MinorView children = field(MinorView.class);
        // A repeat group starts with one entry.
        assertEquals(1, children.getFields().size());

        children.findViewById(ViewIds.minor_add).performClick();

        assertEquals(2, children.getFields().size());
        assertEquals("2", ((TextView) children.findViewById(ViewIds.minor_count)).getText().toString());
        // Each entry adds its own result to result_list, so two entries give a list of length two.
        assertEquals(2, children.getJSONObject().getArray("result_list").length());
        assertFalse(children.getFields().get(1).isHidden());
    }

    /** A one-page form of those fields. */
    private void showFields(String fields) {
        // Wraps the given fields in the smallest document setDocument accepts: no theme, no
        // settings, no consent.
        fragment.setDocument("{\"version\":\"7.0\",\"theme\":\"{}\",\"global_settings\":\"{}\",\"doc_consent\":\"\",\"doc_content\":[" + fields + "]}");
    }

    /** Taps the field and types into its dialog's input, then confirms. */
    private static void enter(View field, int input, String text) {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(input)).setText(text);
        // The typed value is only taken when the positive button is pressed.
        dialog.findViewById(ViewIds.positiveButton).performClick();
    }

    @Test
    public void dialogsFillThePhoneWithItsCountryTheAgeAndTheAnswer() throws Exception {
        showFields("{\"type\":\"phone_field\",\"title_text\":\"Phone\",\"phone\":\"\",\"country_code\":\"US\",\"show_country_code\":true,"
                + "\"enable_custom_country_code\":true},{\"type\":\"age_field\",\"title_text\":\"Age\"},"
                + "{\"type\":\"short_answer_field\",\"title_text\":\"Weight\",\"prefix_text\":\"about \",\"suffix_text\":\" kg\",\"answer\":\"\"}");
        PhoneView phone = field(PhoneView.class);
        enter(phone, R.id.et_phone, "7700 900123");
        phone.findViewById(R.id.tv_country_code).performClick();
        RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.rv_country_codes);
        // The list is measured and laid out by hand so its first rows exist; without this pass
        // getChildAt(0) would return null.
        countries.measure(0, 0);
        countries.layout(0, 0, 1000, 1000);
        // Each row's tag holds its region code, read before the click so the check does not depend
        // on which region is listed first.
        String first = (String) countries.getChildAt(0).getTag();
        countries.getChildAt(0).performClick();
        enter(field(AgeView.class), R.id.ageEdit, "34");
        enter(field(AnswerView.class), R.id.answerEdit, "72");

        assertEquals("7700 900123", phone.getJSONObject().getString("phone"));
        assertEquals(first, phone.getJSONObject().getString("country_code"));
        // The displayed code is a plus sign followed by the calling code of the chosen region.
        assertEquals("+" + mobile.Mobile.getCountryCodeForRegion(first), ((TextView) phone.findViewById(R.id.tv_country_code)).getText().toString());
        assertEquals("34", field(AgeView.class).getJSONObject().getString("age"));
        // The answer is stored with its prefix and suffix around the typed text: about, then 72,
        // then kg.
        assertEquals("about 72 kg", field(AnswerView.class).getJSONObject().getString("answer"));
    }

    @Test
    public void addressNumberAndInitialsTakeWhatIsTyped() throws Exception {
        showFields("{\"type\":\"address_field\",\"title_text\":\"Home\",\"show_country\":true},"
                + "{\"type\":\"number_field\",\"title_text\":\"Years\",\"decimal_places\":1},"
                + "{\"type\":\"initial_field\",\"title_text\":\"Briefing\"},{\"type\":\"initial_field\",\"title_text\":\"Route\"}");
        field(AddressView.class).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.firstLineEdit)).setText("1 Pier Road");
        ((EditText) address.findViewById(R.id.cityEdit)).setText("Bayside");
        ((EditText) address.findViewById(R.id.zipcodeEdit)).setText("94000");
        address.findViewById(ViewIds.positiveButton).performClick();
        enter(field(NumberView.class), R.id.dialog_edit_text, "12.5");
        // The first initials field is indexed directly because field() would only ever find the
        // first one; the typed lower case is stored in upper case.
        enter(page().getChildAt(2), R.id.initial_input, "al");
        // A tap on the next empty initials reuses the last ones.
        page().getChildAt(3).performClick();

        JsonData home = field(AddressView.class).getJSONObject();
        // The three address parts are joined so one assertion covers all of them.
        assertEquals("1 Pier Road, Bayside, 94000", home.getString("first_line") + ", " + home.getString("city") + ", " + home.getString("zipcode"));
        assertEquals("12.5", field(NumberView.class).getJSONObject().getString("value"));
        assertEquals("AL", ((BaseView) page().getChildAt(2)).getJSONObject().getString("initial_text"));
        assertEquals("AL", ((BaseView) page().getChildAt(3)).getJSONObject().getString("initial_text"));
    }

    @Test
    public void choicesKeepTheRadioTheTicksWithAnOtherAnswerAndTheDropdown() throws Exception {
        showFields("{\"type\":\"single_choice_field\",\"title_text\":\"Tour\",\"choice_list\":[\"Sunrise\",\"Sea caves\"]},"
                + "{\"type\":\"multiple_choice_field\",\"title_text\":\"Rentals\",\"choice_list\":[\"Life vest\",\"Dry bag\",\"Other\"],\"allow_other_choice\":true},"
                + "{\"type\":\"single_choice_field\",\"title_text\":\"Level\",\"choice_list\":[\"Beginner\",\"Expert\"],\"dropdown_style\":true}");
        ViewGroup tour = page().getChildAt(0).findViewById(R.id.choice_container);
        // Picking the second of two radio options gives false then true.
        tour.getChildAt(1).performClick();
        ViewGroup rentals = page().getChildAt(1).findViewById(R.id.choice_container);
        rentals.getChildAt(0).performClick();
        // The other answer is typed in its own dialog, which ticks it.
        enter(((ViewGroup) rentals.getChildAt(2)).getChildAt(1), R.id.other_choice_input, "Paddle leash");
        // In dropdown style the choice container holds a Spinner as its first child instead of
        // radio buttons.
        Spinner level = (Spinner) ((ViewGroup) page().getChildAt(2).findViewById(R.id.choice_container)).getChildAt(0);
        // Index 1 selects the second option, giving the same result as the radio above.
        level.setSelection(1);

        assertEquals("[false,true]", ((BaseView) page().getChildAt(0)).getJSONObject().getArray("result_list").toString());
        JsonData rented = ((BaseView) page().getChildAt(1)).getJSONObject();
        // The first box and the other answer are ticked and the middle one is not, giving true,
        // false, true.
        assertEquals("[true,false,true]", rented.getArray("result_list").toString());
        assertEquals("Paddle leash", rented.getString("other_choice"));
        assertEquals("[false,true]", ((BaseView) page().getChildAt(2)).getJSONObject().getArray("result_list").toString());
    }

    @Test
    public void infoBlockShowsItsHtml() throws Exception {
        fragment.setDocument(seededTemplate("t-1"));

        WebView info = page().getChildAt(0).findViewById(R.id.web_view);
        // The info block renders through loadDataWithBaseURL, and the shadow keeps the last data
        // passed to it.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("I accept the risks of paddling."));
    }

    @Test
    public void signatureIsTypedOnThePadOrDrawnFullScreen() throws Exception {
        String field = "{\"type\":\"signature_field\",\"title_text\":\"Signature\",\"signature_data\":\"\",\"type_to_sign\":true}";
        // Two identical type-to-sign fields: the first is signed by typing, the second by drawing
        // full screen.
        showFields(field + "," + field);
        BaseView typed = (BaseView) page().getChildAt(0), drawn = (BaseView) page().getChildAt(1);
        typed.performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        // Shown on the screen before the signer types.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) pad.findViewById(R.id.et_content)).setText("Ann Lee");
        pad.findViewById(ViewIds.positiveButton).performClick();

        drawn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fullscreen).performClick();
        Activity fullScreen = Robolectric.buildActivity(FullscreenSignatureActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View sheet = fullScreen.findViewById(R.id.signature_pad);
        // Down, move and up at rising event times make a single stroke, so the pad has a drawing
        // to save.
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 40, 0));
        // Confirm, the last of the sheet's buttons.
        ((ViewGroup) ((ViewGroup) sheet.getParent()).getChildAt(1)).getChildAt(2).performClick();

        // Confirming closes the full-screen activity and hands its drawing back to the field that
        // opened it.
        assertTrue(fullScreen.isFinishing());
        assertFalse(typed.getJSONObject().getString("signature_data").isEmpty());
        assertFalse(drawn.getJSONObject().getString("signature_data").isEmpty());
    }
}
