/*
 * Tests HomeActivity: setting the default photo from the gallery or the camera through CropImage,
 * the incoming and outgoing switches, the permission prompt, and navigation. The static helpers
 * writeImage, answerLatest and runCrop are shared with ContactPhotosTest and CallScreensTest. They
 * stand in for the camera, the gallery and the crop by writing a PNG and feeding queued activity
 * results back by hand.
 */
package com.quabelio.smartfullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quabelio.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A blank ARGB bitmap is enough, since the tests check only sizes. The parent folders are made
     * first so capture targets in new directories can be written.
     */
    static void writeImage(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Hands a result to the activity's latest request, as the host app would. */
    static Intent answerLatest(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }

    /** Runs the crop the activity asked for and hands its result back. */
    static void runCrop(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * A 400x400 source ending as 240x400 means the crop kept the full height and cut 80 pixels off
     * each side. ImageIO reads the saved JPEG on the JVM side. Setting a default also switches
     * incoming on.
     */
    private void assertDefaultPhotoSet(HomeActivity home) throws Exception {
        String imagePath = PrefUtils.getStringPref("IMAGE_PATH", home);
        assertTrue(imagePath.contains("/PhotoCallerID/"));
        java.awt.image.BufferedImage image = ImageIO.read(new File(imagePath));
        assertEquals(240, image.getWidth());
        assertEquals(400, image.getHeight());
        assertTrue(PrefUtils.getBoolPref("SERVICE_ONOFF", home));
        assertEquals("Incoming ON", ((TextView) home.findViewById(R.id.home_lbl_service)).getText().toString());
        assertEquals("Photo successfully set...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPhotoBecomesTheCroppedDefaultAndSwitchesIncomingOn() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.home_img_service).performClick();
        assertEquals("Select Default Photo...", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.getBoolPref("SERVICE_ONOFF", home));
        ShadowDialog.getLatestDialog().findViewById(R.id.imgdialog_btn_gallery).performClick();

        File picked = new File(home.getCacheDir(), "picked.png");
        writeImage(picked, 400, 400);
        Intent pick = answerLatest(home, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        runCrop(home);
        assertDefaultPhotoSet(home);
    }

    @Test
    public void cameraPhotoBecomesTheCroppedDefaultThoughTheScreenIsRecreatedMeanwhile() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().showImageSourceDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgdialog_btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).peekNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        writeImage(new File(((Uri) capture.intent.getParcelableExtra("output")).getPath()), 400, 400);
        HomeActivity home = controller.recreate().get();
        answerLatest(home, Activity.RESULT_OK, null);
        runCrop(home);
        assertDefaultPhotoSet(home);
    }

    @Test
    public void unreadableImageCancelsTheCropAndChangesNothing() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        HomeActivity home = openHome();
        home.showImageSourceDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgdialog_btn_camera).performClick();
        answerLatest(home, Activity.RESULT_OK, null);
        runCrop(home);
        assertEquals("", PrefUtils.getStringPref("IMAGE_PATH", home));
        assertFalse(PrefUtils.getBoolPref("SERVICE_ONOFF", home));
    }

    @Test
    public void incomingSwitchTogglesOnceADefaultPhotoExists() {
        PrefUtils.putStringPref("IMAGE_PATH", "/sdcard/photo.jpg", RuntimeEnvironment.getApplication());
        HomeActivity home = openHome();
        TextView label = home.findViewById(R.id.home_lbl_service);
        assertEquals("Incoming OFF", label.getText().toString());
        home.findViewById(R.id.home_img_service).performClick();
        assertTrue(PrefUtils.getBoolPref("SERVICE_ONOFF", home));
        assertEquals("Incoming ON", label.getText().toString());
        home.findViewById(R.id.home_img_service).performClick();
        assertFalse(PrefUtils.getBoolPref("SERVICE_ONOFF", home));
        assertEquals("Incoming OFF", label.getText().toString());
    }

    @Test
    public void outgoingSwitchStartsAndStopsTheService() {
        HomeActivity home = openHome();
        TextView label = home.findViewById(R.id.outgoing_lbl);
        home.findViewById(R.id.outgoing_img).performClick();
        assertTrue(PrefUtils.getBoolPref("OUT_SERVICE_ONOFF", home));
        assertEquals("Outgoing ON", label.getText().toString());
        assertEquals(OutgoingCallService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.outgoing_img).performClick();
        assertFalse(PrefUtils.getBoolPref("OUT_SERVICE_ONOFF", home));
        assertEquals("Outgoing OFF", label.getText().toString());
        assertEquals(OutgoingCallService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void missingPermissionsAreNamedRequestedAndADenialIsToasted() {
        HomeActivity home = openHome();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to grant access to Storage, Telephone, Location, Contacts",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedPermissionsAreNotRequested() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS);
        HomeActivity home = openHome();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void iconsOpenTheirScreensAndBackReturnsToStart() {
        HomeActivity home = openHome();
        assertEquals(View.GONE, home.findViewById(R.id.fl_adplaceholder).getVisibility());
        home.findViewById(R.id.home_img_setphoto).performClick();
        assertEquals(SetPhotoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_img_settheme).performClick();
        assertEquals(SetCallIconActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onBackPressed();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertTrue(home.isFinishing());
    }
}
