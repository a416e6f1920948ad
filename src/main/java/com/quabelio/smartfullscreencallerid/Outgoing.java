/*
 * Runs the full-screen outgoing-call screen. onCreate shows the number from
 * AppConstants.dialedNumber, a background image from the IMAGE_PATH preference and the matching
 * contact name. It turns the screen on over the lock screen and starts timerTask on a Handler that
 * onDestroy stops. Buttons end the call through hidden ITelephony reflection, toggle the
 * speakerphone, open DialerActivity and launch the contact picker, whose result comes back under
 * pickRequestCode. onCreate also rewrites AppConstants.dialedNumber without a leading "0" or
 * "+91", and re-enables in onDestroy the keyguard it disabled.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Full-screen outgoing call screen. It is launched by OutgoingCallService, which stores the dialed
 * number in AppConstants.dialedNumber beforehand.
 */
public class Outgoing extends AppCompatActivity {

    private String pendingName;
    String imagePath;
    private Context context;
    private ImageView photoView;
    private ImageView endButton;
    private TextView nameView;
    private TextView numberView;
    Handler handler;
    KeyguardManager.KeyguardLock lock;
    /**
     * Tracks what toggleSpeaker last set, and the view's selected state mirrors it. onCreate
     * resets both to off.
     */
    boolean speakerOn = false;
    /**
     * The request code for the contact picker. It holds 1 after construction, the only code
     * onActivityResult handles.
     */
    int pickRequestCode;

    /**
     * The last name found by loadContactName, or "Unknown" when no contact row matches. It is
     * shared by all instances.
     */
    static String contactName;
    /**
     * Runs timerTask once, synchronously on the calling thread. stopTimer later removes timerTask
     * from handler, so handler is expected to exist by then.
     */
    void startTimer() {
        timerTask.run();
    }

    Runnable timerTask = new PostDelayedTask(this);

    public Outgoing() {
        @SuppressWarnings("UnusedDeclaration") VideoDbHelper contactLookup = new VideoDbHelper(this);
        pickRequestCode = 1;
    }

    /**
     * Builds the PhoneLookup filter URI from numberView's current text, so numberView must be set
     * first. The first row, sorted by display name, sets the static contactName and nameView. An
     * empty result only sets contactName, and a null cursor changes nothing.
     */
    private void loadContactName(String number) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(Outgoing.this.numberView.getText().toString())), new String[]{
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup._ID},
                null,
                null,
                ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                nameView.setText(contactName);
            } else {
                contactName = "Unknown";
            }

            cursor.close();
        }
    }

    /**
     * Calls endCall on the object returned by TelephonyManager's hidden getITelephony, then
     * finishes. Any reflection failure is swallowed, and the activity finishes anyway.
     */
    protected void endCall() {
        try {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object

            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.invoke(telephonyService); // invoke endCall()
            finish();
        } catch (Exception e) { // Many things can go wrong with reflection calls
            finish();
        }
    }

    protected void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContactIntent, pickRequestCode);
    }

    /**
     * Needs handler, which onCreate assigns before it starts the timer.
     */
    void stopTimer() {
        handler.removeCallbacks(timerTask);
    }

    /**
     * Puts audio into in-call mode on every toggle and flips the speakerphone relative to
     * speakerOn. It then marks img_speaker as selected when the speaker is on.
     */
    protected void toggleSpeaker() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        boolean newState = !speakerOn;
        audioManager.setSpeakerphoneOn(newState);
        speakerOn = newState;
        findViewById(R.id.img_speaker).setSelected(newState);
    }

    /**
     * Left empty so the back key does nothing; the screen closes only through its finish() calls.
     */
    @Override
    public void onBackPressed() {
        // block back button
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery lets the activity manage the cursor's lifecycle, so the cursor
                    // is not closed here.
                    @SuppressWarnings("deprecation") Cursor cursor = managedQuery(contactData, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.outgoing);
        DisplayMetrics metrics = new DisplayMetrics();
        imagePath = PrefUtils.getStringPref("IMAGE_PATH", this);

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These flags turn the screen on and show this activity over the lock screen. 0x00200000 is
        // FLAG_TURN_ON_SCREEN, which the SDK compiled against no longer names.
        getWindow().addFlags(0x00200000 | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only looks up getITelephony and makes it accessible. Nothing is invoked here, and
        // endCall repeats the lookup itself.
        try {
            Class <?> c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        lock = keyguardManager.newKeyguardLock("MyKeyguardLock");
        lock.disableKeyguard();

        // finish() just schedules the close, so onCreate carries on and builds the screen for an
        // EXIT intent too.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();

            finish();
        }
        photoView = findViewById(R.id.img_full);
        // When the image file does not exist, the primary colour is used as the background
        // instead.
        File fs = new File(imagePath);
        if (fs.exists()) {
            Bitmap b = BitmapFactory.decodeFile(fs.getAbsolutePath());
            photoView.setImageBitmap(b);
        } else {
            photoView.setBackgroundResource(R.color.colorPrimary);
        }
        numberView = findViewById(R.id.callernumber);
        numberView.setText(AppConstants.dialedNumber);
        nameView = findViewById(R.id.callername);

        // Runs after numberView shows the dialed number and before the trimming below, so both the
        // lookup and the display use the untrimmed number.
        loadContactName(pendingName);

        String stringNumber = AppConstants.dialedNumber;

        // Trims a leading "0" and then a leading "+91", writing each result back to
        // AppConstants.dialedNumber. For example, "+911234567890" becomes "1234567890".
        if (stringNumber != null) {
            try {
                if (stringNumber.startsWith("0")) {
                    stringNumber = AppConstants.dialedNumber.substring(1);
                    AppConstants.dialedNumber = stringNumber;
                }
                if (stringNumber.startsWith("+91")) {
                    stringNumber = AppConstants.dialedNumber.substring(3);

                    AppConstants.dialedNumber = stringNumber;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // handler must exist before startTimer runs and before onDestroy calls stopTimer.
        handler = new Handler();
        startTimer();

        endButton = findViewById(R.id.img_end);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
            }
        });
        speakerOn = false;
        findViewById(R.id.img_speaker).setSelected(false);
        findViewById(R.id.img_speaker).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSpeaker();
            }
        });
        // show the keypad
        findViewById(R.id.img_keypad).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent showKeypad = new Intent(getApplicationContext(), DialerActivity.class);
                // Starts DialerActivity in a new task. This screen is not finished, so it stays
                // open.
                showKeypad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(showKeypad);
            }
        });
        findViewById(R.id.img_contact).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickContact();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops timerTask and then re-enables the keyguard; onCreate created both objects.
        stopTimer();
        lock.reenableKeyguard();
        super.onDestroy();
    }
}
