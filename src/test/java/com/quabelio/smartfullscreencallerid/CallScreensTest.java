/*
 * Robolectric tests of the call screens and background services. Each test first installs
 * ContactsStandIn, then seeds contacts through the content resolver, prefs, stored photo records
 * and phone state. It then drives IncomingcallActivity, Outgoing, OutgoingCallService or
 * Prefence_manager and checks the views, started activities, keyguard and audio state. Phone state
 * reaches the app in two ways: as a TelephonyManager call state, which an open incoming screen
 * reacts to, and as a broadcast, which the helper delivers by idling the main looper.
 */
package com.quabelio.smartfullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelio.stubs.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContactsStandIn.install();
    }

    /**
     * Static so ContactPhotosTest can reuse it. The returned row Uri serves as the data of a
     * picked-contact result.
     */
    static Uri addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /**
     * Tests give the images distinct widths, such as 30 and 60, so the bitmap width shows which
     * photo a screen loaded.
     */
    private File image(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        HomeActivityTest.writeImage(file, width, height);
        return file;
    }

    /**
     * The number passed with the state is always "5550100", whatever number the screen was opened
     * for.
     */
    private void setCallState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
    }

    /**
     * True means the lock screen is in force. The call screens are expected to disable it while
     * shown and enable it again when destroyed.
     */
    private boolean keyguardEnabled() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
    }

    /**
     * The ringing state is set before the screen is built, and setup runs create, start and resume
     * with the number extra, as the broadcast path would.
     */
    private IncomingcallActivity ring(String number) {
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent intent = new Intent(app, IncomingcallActivity.class).putExtra("incoming_number", number);
        return Robolectric.buildActivity(IncomingcallActivity.class, intent).setup().get();
    }

    /**
     * Broadcast delivery is queued on the main looper, so the idle makes every receiver run before
     * the caller asserts.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "5550100"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Incoming must be switched on through SERVICE_ONOFF. A ringing broadcast then starts
     * IncomingcallActivity with the caller's number, and a later idle broadcast finishes an open
     * screen.
     */
    @Test
    public void ringingOpensTheIncomingScreenAndIdleClosesIt() {
        PrefUtils.putBoolPref("SERVICE_ONOFF", true, app);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingcallActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5550100", opened.getStringExtra("incoming_number"));

        IncomingcallActivity screen = ring("5550100");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(screen.isFinishing());
    }

    /**
     * SERVICE_ONOFF is never set here, so the ringing broadcast must start nothing.
     */
    @Test
    public void phoneStateIsIgnoredWhileIncomingIsOff() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void incomingScreenShowsTheStoredPhotoElseTheDefault() throws Exception {
        PrefUtils.putStringPref("IMAGE_PATH", image("default.png", 60, 100).getPath(), app);
        new VideoDbHelper(app).insertVideo(new ContactRecord("Ann", "1234567890", image("ann.png", 30, 50).getPath()));
        addContact("Ann", "+911234567890");

        IncomingcallActivity screen = ring("+911234567890");
        ImageView photo = screen.findViewById(R.id.Image_Photo);
        assertEquals(30, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals("+911234567890", ((TextView) screen.findViewById(R.id.phon_num)).getText().toString());
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.cont_name)).getText().toString());

        IncomingcallActivity other = ring("5550199");
        assertEquals(60, ((BitmapDrawable) ((ImageView) other.findViewById(R.id.Image_Photo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void incomingScreenClosesOnRejectAndOnIdle() {
        IncomingcallActivity screen = ring("5550100");
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.reject).performClick();
        assertTrue(screen.isFinishing());

        IncomingcallActivity listening = ring("5550100");
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(listening.isFinishing());
    }

    @Test
    public void closedIncomingScreenRestoresTheLockScreenAndStopsItsTimer() {
        ActivityController<IncomingcallActivity> screen = Robolectric.buildActivity(IncomingcallActivity.class,
                new Intent(app, IncomingcallActivity.class).putExtra("incoming_number", "5550100")).setup();
        assertFalse(keyguardEnabled());
        screen.destroy();
        assertTrue(keyguardEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void dialledNumberOpensTheOutgoingScreen() throws Exception {
        addContact("Bob", "5550100");
        PrefUtils.putStringPref("IMAGE_PATH", image("default.png", 60, 100).getPath(), app);
        ServiceController<OutgoingCallService> service = Robolectric.buildService(OutgoingCallService.class).create().startCommand(0, 1).startCommand(0, 2);
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Outgoing.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();

        ActivityController<Outgoing> controller = Robolectric.buildActivity(Outgoing.class, opened).setup();
        Outgoing screen = controller.get();
        assertFalse(keyguardEnabled());
        assertEquals("5550100", ((TextView) screen.findViewById(R.id.callernumber)).getText().toString());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.callername)).getText().toString());
        assertEquals(60, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_full)).getDrawable()).getBitmap().getWidth());

        screen.findViewById(R.id.img_speaker).performClick();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertTrue(screen.findViewById(R.id.img_speaker).isSelected());
        screen.findViewById(R.id.img_speaker).performClick();
        assertFalse(screen.findViewById(R.id.img_speaker).isSelected());

        screen.findViewById(R.id.img_keypad).performClick();
        assertEquals(DialerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.img_end).performClick();
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertTrue(keyguardEnabled());
    }

    @Test
    public void outgoingScreenPicksAContact() {
        Uri contact = addContact("Cy", "5550142");
        Outgoing screen = Robolectric.buildActivity(Outgoing.class).setup().get();
        screen.findViewById(R.id.img_contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recentTaskServiceLogsTheNewestTaskAndIsSticky() {
        Robolectric.buildService(Prefence_manager.class).create();
        assertTrue(ShadowLog.getLogsForTag("RecentTask").isEmpty());
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent().setComponent(new ComponentName("com.example.mail", "com.example.mail.Inbox"));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Collections.singletonList(task));
        ServiceController<Prefence_manager> service = Robolectric.buildService(Prefence_manager.class).create();
        assertEquals("com.example.mail", ShadowLog.getLogsForTag("RecentTask").get(0).msg);
        assertEquals(android.app.Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
    }
}
