/*
 * Shows a full-screen incoming-call screen for the number in the "incoming_number" extra. It takes
 * the photo from a per-number record or the IMAGE_PATH preference, and the button art from
 * THEME_NO. onCreate publishes the instance through the static activeActivity, numberView and
 * callActive fields, which PhoneStateBroadcastReceiver reads to close it. onDestroy clears them
 * only while this instance is still the published one. A CallStateListener also closes the screen
 * when the call goes idle or off-hook. Answer runs a shell key event and falls back to
 * media-button broadcasts; reject calls the hidden ITelephony endCall through reflection.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class IncomingcallActivity extends AppCompatActivity implements Animation.AnimationListener {

    /**
     * Set in onCreate and cleared in onDestroy. PhoneStateBroadcastReceiver calls finish() on it
     * when the call goes idle or off-hook while callActive is true.
     */
    public static Activity activeActivity = null;
    /**
     * Static so that loadContactName can read it by class name. It holds the number exactly as
     * received, and onDestroy nulls it when this instance is the published one.
     */
    public static TextView numberView;
    /**
     * Set true only after activeActivity has been assigned in onCreate, and cleared together with
     * it in onDestroy. While this is true, activeActivity is non-null.
     */
    static Boolean callActive = false;
    /**
     * The raw extra from the launching intent. After the contact lookup, onCreate strips a leading
     * "0" and then a leading "+91" from it.
     */
    public static String incomingNumber;
    /**
     * The last display name found by loadContactName, or "Unknown Caller" when the lookup returns
     * no row. It is shared by all instances.
     */
    static String contactName;
    TextView nameView;
    String imagePath;
    /**
     * The phone number and image path of the record that findVideo returned. Both stay null when
     * no record matches.
     */
    String recordNumber, recordImagePath;
    /**
     * The theme index from the THEME_NO preference. Values 1 to 10 select answer and reject button
     * art; any other value keeps the layout's own backgrounds.
     */
    int themeNo;
    /**
     * The last ten characters of the incoming number, used as the key for the record lookup.
     */
    String number;
    ImageView photoView;
    ImageView answerButton;
    ImageView rejectButton;
    public Context context;
    protected int timeoutMillis = 30000;

    /**
     * Built with this activity as its context during field initialisation, before onCreate runs.
     */
    VideoDbHelper contactLookup = new VideoDbHelper(this);
    ContactRecord contactRecord;
    /**
     * Disabled in onCreate so the screen can show over the keyguard, and re-enabled in onDestroy.
     */
    KeyguardManager.KeyguardLock lock;
    double elapsedSeconds = 7;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Receives call-state changes after onCreate registers it. An idle or off-hook state closes
     * the screen. A ringing state binds the answer and reject buttons again, with the same actions
     * onCreate gave them.
     */
    private class CallStateListener extends PhoneStateListener {
        String logTag = "Call outgoing";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("DEBUG", "IDLE");
                    Log.i(logTag, "OFFHOOK State : " + state);
                    Log.i(logTag, "OFFHOOK");
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("DEBUG", "OFFHOOK");
                    Log.i(logTag, "OFFHOOK State : " + state);
                    Log.i(logTag, "OFFHOOK");
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("DEBUG", "RINGING");
                    break;
                default:
                    break;

            }
            // The loop body runs at most once because it ends in break, so it only logs the
            // ringing number.
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                // phone ringing
                while (TelephonyManager.CALL_STATE_RINGING == state) {
                    Log.i(logTag, "RINGING number : " + incomingNumber);
                    break;
                }

                // If a button field is still null, setOnClickListener throws and the catch
                // returns, which skips the rest of the binding.
                try {
                    rejectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endCall();
                        }
                    });
                    Log.i(logTag, "RINING State : " + state);
                } catch (Exception e) {
                    return;
                }
                try {
                    answerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            answerCallByKeyEvent();
                        }
                    });
                    Log.i(logTag, "RINING State : " + state);
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Reaches TelephonyManager's hidden getITelephony method, makes it accessible and calls
     * endCall on the returned object. The activity finishes whether the reflection succeeds or
     * throws.
     */
    private void endCall() {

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
            e.printStackTrace();
            finish();
            Log.e("Error", "FATAL ERROR: could not connect to telephony subsystem");
            Log.e("Error", "Exception object: " + e);
        }
    }

    /**
     * Builds the PhoneLookup filter URI from the text now shown in numberView, so numberView must
     * be assigned before this runs. The first row, sorted by display name, supplies the name shown
     * in nameView. With no row, the static contactName becomes "Unknown Caller" and nameView keeps
     * its layout text. A null cursor changes nothing.
     */
    private void loadContactName(String number) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(IncomingcallActivity.numberView.getText().toString())), new String[]{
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
                contactName = "Unknown Caller";
            }

            cursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_incomingcall);
        try {
            incomingNumber = getIntent().getStringExtra("incoming_number");
            IncomingcallActivity.CallStateListener phoneListener = new CallStateListener();
            // Keeps the last ten characters so that numbers with a country prefix match stored
            // records. For example, "+911234567890" (13 characters) gives "1234567890", and a
            // number of ten or fewer characters is kept whole. A null extra throws here, and the
            // catch at the end of onCreate skips all setup below.
            number = incomingNumber.length() > 10 ? incomingNumber.substring(incomingNumber.length() - 10) : incomingNumber;

            contactRecord = new ContactRecord(timeoutMillis, number, number, number);
            // findVideo's result replaces the record built above. When it is null, recordNumber
            // stays null and the image choice below falls back to the IMAGE_PATH preference.
            contactRecord = contactLookup.findVideo(number);

            if (contactRecord != null) {// check here if number is present or not
                recordNumber = contactRecord.getPhoneNumber();
                recordImagePath = contactRecord.getVideoPath();
            }
            activeActivity = this;
            this.context = this;
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
            lock = keyguardManager.newKeyguardLock("MyKeyguardLock");
            lock.disableKeyguard();
            imagePath = PrefUtils.getStringPref("IMAGE_PATH", this);
            themeNo = PrefUtils.getIntPref("THEME_NO", this);

            // A match uses the record's image path. The theme comes from the THEME_NO preference
            // in both branches.
            if (number.equals(recordNumber)) {
                imagePath = recordImagePath;
                themeNo = PrefUtils.getIntPref("THEME_NO", this);
            } else {
                imagePath = PrefUtils.getStringPref("IMAGE_PATH", this);
                themeNo = PrefUtils.getIntPref("THEME_NO", this);
            }

            // Removing first leaves at most one hangUpRunnable chain on this handler before the
            // new post, which runs 100 ms from now.
            handler.removeCallbacks(hangUpRunnable);
            handler.postDelayed(hangUpRunnable, 100);

            // finish() only schedules the close, so the rest of onCreate still runs for an EXIT
            // intent.
            if (getIntent().getBooleanExtra("EXIT", false)) {
                finish();

                finish();
            }

            callActive = true;
            // getExtras() returns null for an intent with no extras. The resulting exception jumps
            // to the catch and skips the view setup below.
            String n = getIntent().getExtras().getString("number");

            PackageManager pm = getPackageManager();
            photoView = findViewById(R.id.Image_Photo);
            // When the image file does not exist, the photo view keeps its layout image.
            File fs = new File(imagePath);
            if (fs.exists()) {
                Bitmap b = BitmapFactory.decodeFile(fs.getAbsolutePath());
                photoView.setImageBitmap(b);
            }
            numberView = findViewById(R.id.phon_num);
            numberView.setText(incomingNumber);
            nameView = findViewById(R.id.cont_name);
            // An intent that carries a "number" extra closes the screen 10 ms after this is
            // posted.
            if (getIntent().hasExtra("number")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 10);
            }

            answerButton = findViewById(R.id.answer);
            // Adds the press tint only; the click listeners are set separately below.
            buttonEffect(answerButton);
            rejectButton = findViewById(R.id.reject);
            buttonEffect(rejectButton);

            if (themeNo == 1) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_1);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_1);
            }
            if (themeNo == 2) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_2);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_2);
            }
            if (themeNo == 3) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_3);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_3);
            }
            if (themeNo == 4) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_4);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_4);
            }
            if (themeNo == 5) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_5);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_5);
            }
            if (themeNo == 6) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_6);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_6);
            }
            if (themeNo == 7) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_7);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_7);
            }
            if (themeNo == 8) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_8);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_8);
            }
            if (themeNo == 9) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_9);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_9);
            }
            if (themeNo == 10) {
                answerButton.setBackgroundResource(R.mipmap.theme_call_10);
                rejectButton.setBackgroundResource(R.mipmap.theme_end_10);
            }

            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerCallByKeyEvent();
                }
            });

            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endCall();
                }
            });

            // Runs after numberView has been set, which the lookup depends on.
            loadContactName(incomingNumber);

            // Trimming happens after the number was displayed and after the ten-character key was
            // taken, so only the static incomingNumber changes. For example, "+919876543210"
            // becomes "9876543210" and "0123" becomes "123".
            if (incomingNumber != null) {
                if (incomingNumber.startsWith("0")) {
                    incomingNumber = incomingNumber.substring(1);
                }
                if (incomingNumber.startsWith("+91")) {
                    incomingNumber = incomingNumber.substring(3);
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Created with the constructor that binds to the current thread's Looper, here the main thread
     * on which the activity is instantiated.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms until onDestroy removes it. The headset-hook broadcast and finish
     * happen only when elapsedSeconds is above 7.
     */
    private Runnable hangUpRunnable = new Runnable() {

        @Override
        public void run() {
            // Reposts before the check, so the chain keeps running until onDestroy removes it,
            // even after finish() is called here.
            handler.postDelayed(this, 100);
            if (elapsedSeconds > 7) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                // An ordered broadcast with a receiver permission reaches only receivers that hold
                // CALL_PRIVILEGED.
                sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");

                finish();
            }
        }
    };


    /**
     * Runs on a new thread because waitFor blocks until the shell command exits. The command
     * injects a headset-hook key press. When it fails, two ordered media-button broadcasts follow,
     * a key down then a key up, both limited to receivers holding CALL_PRIVILEGED. Only this
     * fallback path calls finish(); after a successful command, the screen stays until a
     * call-state change closes it.
     */
    private void answerCallByKeyEvent() {
        Thread answerCall = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String keyCommand = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                    // Without the right to inject keys the command exits non-zero, and the
                    // fallback below answers instead.
                    if (Runtime.getRuntime().exec(keyCommand).waitFor() != 0) {
                        throw new IOException("input keyevent failed");
                    }
                } catch (IOException | InterruptedException e) {

                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    // create an intent with KEYCODE_HEADSETHOOK key event
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    // send the broadcast
                    getApplicationContext().sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
                    // and another one for the ACTION_UP
                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                            KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    getApplicationContext().sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED");

                    finish();
                }
            }
        });
        answerCall.start();
    }

    /**
     * Tints the button background with a translucent black filter on touch-down and clears the
     * filter on touch-up. Returning false leaves the event unconsumed, so the view's click
     * listener still fires.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(Color.parseColor("#4D000000"), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the hangUpRunnable chain, which otherwise keeps reposting itself.
        handler.removeCallbacks(hangUpRunnable);
        if (lock != null) {
            lock.reenableKeyguard();
        }
        // A newer instance may have replaced the published one. Clearing only while it is still
        // this instance keeps the newer screen reachable by PhoneStateBroadcastReceiver.
        if (activeActivity == this) {
            activeActivity = null;
            numberView = null;
            callActive = false;
        }
        super.onDestroy();
    }
}
