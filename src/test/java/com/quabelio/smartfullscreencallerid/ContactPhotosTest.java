/*
 * Tests the per-contact photo flow: VideoDbHelper lookup and delete by number, the checked state
 * and filtering of SetPhotoActivity's list, and storing a gallery or camera photo through the
 * inherited pick-and-crop path. The camera case includes a recreation between capture and result.
 * Setup seeds Ann and Bob with country codes and spacing in their numbers, and stores a record for
 * Ann under her bare ten digits.
 */
package com.quabelio.smartfullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quabelio.stubs.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContactPhotosTest {
    private VideoDbHelper db;

    @Before
    public void setUp() {
        ContactsStandIn.install();
        CallScreensTest.addContact("Ann", "+91 12345 67890");
        // Bob is later expected under "5550109999", the last ten of his eleven digits, so stored
        // numbers drop the country prefix and the separators.
        CallScreensTest.addContact("Bob", "+1 555-010-9999");
        db = new VideoDbHelper(RuntimeEnvironment.getApplication());
        db.insertVideo(new ContactRecord("Ann", "1234567890", "/sdcard/ann.jpg"));
    }

    private static ContactAdapter adapter(Activity screen) {
        return (ContactAdapter) ((ListView) screen.findViewById(R.id.contact_list)).getAdapter();
    }

    /**
     * getView with a null convertView binds a fresh row, so the checkbox state reflects the
     * adapter's data for that position rather than a recycled view.
     */
    private static CheckBox checkBox(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.contact_list);
        return adapter(screen).getView(position, null, list).findViewById(R.id.checklist);
    }

    private static SetPhotoActivity open() {
        return Robolectric.buildActivity(SetPhotoActivity.class).setup().get();
    }

    @Test
    public void storedRecordsAreFoundByNumberUntilDeleted() {
        ContactRecord found = db.findVideo("1234567890");
        assertEquals("Ann", found.getName());
        assertEquals("/sdcard/ann.jpg", found.getVideoPath());
        assertNull(db.findVideo("0987654321"));
        db.deleteVideo("1234567890");
        assertNull(db.findVideo("1234567890"));
    }

    @Test
    public void listsFiltersAndChecksContactsWithAStoredPhoto() {
        SetPhotoActivity screen = open();
        assertEquals(2, adapter(screen).getCount());
        assertTrue(checkBox(screen, 0).isChecked());
        assertFalse(checkBox(screen, 1).isChecked());

        EditText search = screen.findViewById(R.id.search_contact);
        search.setText("bO");
        assertEquals(1, adapter(screen).getCount());
        assertEquals("Bob", adapter(screen).getItem(0).getName());
        search.setText("");
        assertEquals(2, adapter(screen).getCount());

        checkBox(screen, 0).performClick();
        assertNull(db.findVideo("1234567890"));
        assertEquals("Photo successfully remove from Contact...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With a null expectedPath only the name and the presence of a record are checked, since a
     * gallery pick's stored path is chosen by the app. After the crop the screen starts a fresh
     * SetPhotoActivity, in which Bob, at position 1 of the name-sorted list, is now checked.
     */
    private void assertStoredAndReopened(SetPhotoActivity screen, String expectedPath) {
        HomeActivityTest.runCrop(screen);
        ContactRecord stored = db.findVideo("5550109999");
        assertEquals("Bob", stored.getName());
        assertEquals(expectedPath == null ? stored.getVideoPath() : expectedPath, stored.getVideoPath());
        Intent reopened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetPhotoActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(checkBox(Robolectric.buildActivity(SetPhotoActivity.class, reopened).setup().get(), 1).isChecked());
    }

    @Test
    public void galleryPhotoIsStoredForTheCheckedContact() throws Exception {
        SetPhotoActivity screen = open();
        checkBox(screen, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgdialog_btn_gallery).performClick();
        File picked = new File(screen.getCacheDir(), "picked.png");
        HomeActivityTest.writeImage(picked, 400, 400);
        HomeActivityTest.answerLatest(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertStoredAndReopened(screen, null);
    }

    @Test
    public void cameraPhotoIsCroppedFromTheFileTheCaptureWroteThoughTheScreenIsRecreatedMeanwhile() throws Exception {
        ActivityController<SetPhotoActivity> controller = Robolectric.buildActivity(SetPhotoActivity.class).setup();
        checkBox(controller.get(), 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgdialog_btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).peekNextStartedActivityForResult();
        String written = ((Uri) capture.intent.getParcelableExtra("output")).getPath();
        HomeActivityTest.writeImage(new File(written), 400, 400);
        SetPhotoActivity screen = controller.recreate().get();
        HomeActivityTest.answerLatest(screen, Activity.RESULT_OK, null);
        assertStoredAndReopened(screen, written);
    }
}
