/*
 * Tests the attachments screen of one waiver, "w-1", on a local backend started and signed into
 * before each test. openAttachments starts the screen from a plain host activity through
 * startBySyncedKey and waits until both attachments are listed, the note at row 0 and the photo at
 * row 1. Each test taps rows or dialogs and then checks the waiver as stored in the backend
 * through zoe(), and for uploads the list after the result is fed back. Screens opens the
 * activities the tests build and closes them all after each test, before the backend stops.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;
import testing.AppTesting;
import testing.Screens;

/**
 * The attachments of Zoe Hart's waiver (w-1: a photo, then a note): the photo full screen (8.9)
 * or saved to the gallery (8.10), the note deleted (8.11), a picture from the album attached with
 * its title (8.12), a text attached (8.13).
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsActivityTest {
    private BackendServer backend;
    /**
     * Tracks every activity it opens so closeScreens can close them after each test.
     */
    private final Screens screens = new Screens();
    private AttachmentsActivity attachments;

    @Before
    public void openAttachments() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // A host is needed only because startBySyncedKey starts the screen from an activity.
        Activity host = screens.open(Activity.class, null);
        AttachmentsActivity.startBySyncedKey(host, "w-1", true);
        // The intent startBySyncedKey started; Robolectric does not launch it, so Screens builds
        // it.
        attachments = screens.open(AttachmentsActivity.class, shadowOf(host).getNextStartedActivity());
        // The attachments load asynchronously; two rows means the note and the photo are both
        // shown.
        AppTesting.await(() -> list().getAdapter().getItemCount() == 2);
    }

    @After
    public void closeScreens() {
        screens.close();
        backend.stop();
    }

    private RecyclerView list() {
        // Looked up on each call, so it always reads the current list.
        return attachments.findViewById(R.id.recycler_view);
    }

    /** The row at position, newest first: the note (0), then the photo (1). */
    private View row(int position) {
        // AppTesting.row reaches the row's view by position within the list.
        return AppTesting.row(list(), position);
    }

    /** Attach → the choice at position (picture 0, text 1). */
    private void attach(int choice) {
        // Opens the dialog listing the kinds of attachment.
        tap(attachments.findViewById(R.id.ll_right));
        // The choices are the dialog's ListView, found by type within its window.
        ListView choices = AppTesting.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position and id are both the choice, so choosing 1 gives position 1 and id 1.
        choices.performItemClick(null, choice, choice);
        // Runs what the click posted to the main looper, so the chosen flow has started when
        // attach returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject zoe() {
        // Read from the backend each time it is called, so it reflects what the app changed on the
        // server.
        return backend.waivers.get(0).getAsJsonObject();
    }

    @Test
    public void photoOpensFullScreen() {
        // Row 1 is the photo, as row() documents.
        tap(row(1).findViewById(R.id.iv_picture));

        Intent viewer = shadowOf(attachments).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the list of images and the index of the one to show first.
        List<?> images = (List<?>) viewer.getSerializableExtra("images");
        assertEquals(backend.baseUrl() + "/files/pic-1", ((ImageUrl) images.get(0)).url);
        assertEquals(0, viewer.getIntExtra("index", -1));
    }

    @Test
    public void photoLongPressedIsSavedToTheGallery() throws Exception {
        // Granted up front, so saving does not stop to ask for storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery's next picture.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The picture bytes the app writes to that gallery URI land in this buffer.
        shadowOf(attachments.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        // A long press asks whether to save the photo; the positive button confirms it.
        row(1).findViewById(R.id.iv_picture).performLongClick();
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));
        String saved = attachments.getString(R.string.picture_has_been_saved_gallery);
        // The toast comes after the download and write finish, so the test waits for its text.
        AppTesting.await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // A JPEG.
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]);
        // The first two bytes written are the JPEG start marker.
        assertEquals((byte) 0xD8, gallery.toByteArray()[1]);
    }

    @Test
    public void deletedNoteLeavesTheWaiver() throws Exception {
        // Row 0 is the note; its delete asks for confirmation first.
        tap(row(0).findViewById(R.id.iv_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));
        // The row goes once the backend confirms, so the test waits for the count to drop from 2
        // to 1.
        AppTesting.await(() -> list().getAdapter().getItemCount() == 1);

        // The waiver started with one note, so after the delete its notes array is empty.
        assertEquals(0, zoe().getAsJsonArray("notes").size());
    }

    @Test
    public void pictureFromTheAlbumIsAttachedWithItsTitle() throws Exception {
        // Choice 0 opens the picture upload screen for a result.
        attach(0);
        Intent attaching = shadowOf(attachments).getNextStartedActivityForResult().intent;
        // Built from that intent, so it knows which waiver to attach to.
        UploadPictureActivity upload = screens.open(UploadPictureActivity.class, attaching);
        // Tapping the picture area asks where the picture comes from; item 1 is the album, as the
        // ACTION_PICK check below shows.
        tap(upload.findViewById(R.id.fl_picture_container));
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        source.getListView().performItemClick(null, 1, 1);
        // Runs the posted work so the album is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());

        // The album's answer: a photo on the device.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        // The file is closed before its URI is handed to the screen, so the whole JPEG is on disk.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 640 by 480 bitmap compressed at quality 90 gives a real JPEG for the screen to
            // read.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the file URI as the album's pick, as the album would.
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Runs the work that takes in the chosen picture before the title is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) upload.findViewById(R.id.et_title)).setText("Life vest");
        tap(upload.findViewById(R.id.btn_upload));
        // The screen finishes only after the upload, so the backend has the picture when the test
        // reads it.
        AppTesting.await(upload::isFinishing);

        // Index 1 because the waiver already had one picture and the new one follows it.
        JsonObject picture = zoe().getAsJsonArray("pictures").get(1).getAsJsonObject();
        assertEquals("Life vest", picture.get("title").getAsString());
        // A positive size shows the picture's bytes were uploaded, not just its title.
        assertTrue(picture.get("size").getAsInt() > 0);

        // Passes the upload screen's result code back to the attachments screen, which then
        // reloads its list.
        shadowOf(attachments).receiveResult(attaching, shadowOf(upload).getResultCode(), null);
        // Three rows: the note, the first photo and the new picture.
        AppTesting.await(() -> list().getAdapter().getItemCount() == 3);
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void textIsAttachedAtTheTop() throws Exception {
        // Choice 1 opens the text dialog in place on this screen.
        attach(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the dialog's own Save, no second button bar.
        assertFalse(dialog.findViewById(ViewIds.buttonBar).isShown());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Returned the paddle late");
        // The dialog's own button saves the text to the backend.
        tap(dialog.findViewById(R.id.btn_confirm));
        // The new note shows once the backend has stored it, giving three rows.
        AppTesting.await(() -> list().getAdapter().getItemCount() == 3);

        // Index 1 because the waiver already had one note and the new one follows it.
        assertEquals("Returned the paddle late", zoe().getAsJsonArray("notes").get(1).getAsJsonObject().get("content").getAsString());
        // Newest first, so the new note is the top row.
        assertEquals("Returned the paddle late", ((TextView) row(0).findViewById(R.id.tv_content)).getText().toString());
    }
}
