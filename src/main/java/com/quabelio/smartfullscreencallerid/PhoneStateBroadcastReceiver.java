/*
 * Reacts to phone-state broadcasts only while the SERVICE_ONOFF preference is true. A ringing
 * state starts IncomingcallActivity in a new task with all of the broadcast's extras, after a 500
 * ms pause. An idle or off-hook state finishes the open incoming screen through
 * IncomingcallActivity's static activeActivity, guarded by its callActive flag. Exceptions are
 * printed and otherwise ignored.
 */
package com.quabelio.smartfullscreencallerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    Context context;
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        if (PrefUtils.getBoolPref("SERVICE_ONOFF", this.context)) {
            try {
                prefs = context.getSharedPreferences(
                        "dim", Context.MODE_PRIVATE);
                int storedWidth = prefs.getInt("width", 0);
                int storedHeight = prefs.getInt("height", 0);
                if (intent.getExtras() != null) {
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    // Broadcasts without a state extra are ignored.
                    if (state == null)
                        return;
                    // if ringing ....
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // A delay of 0 still defers the runnable until after onReceive returns.
                        // Its Thread.sleep then blocks the handler's thread, here the main thread,
                        // for 500 ms before the screen starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent startCallerIntent = new Intent(context, IncomingcallActivity.class);
                                    // Copies every extra, so the activity reads the number under
                                    // the same "incoming_number" key the broadcast uses.
                                    startCallerIntent.putExtras(intent);
                                    startCallerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(startCallerIntent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0);

                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        // close the incoming call screen
                        if (IncomingcallActivity.callActive) {
                            IncomingcallActivity.activeActivity.finish();
                        }
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        if (IncomingcallActivity.callActive) {
                            IncomingcallActivity.activeActivity.finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
