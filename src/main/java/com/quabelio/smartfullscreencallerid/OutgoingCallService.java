/*
 * Listens for outgoing-call broadcasts through a receiver that the first start command registers
 * and onDestroy unregisters. For each dialed call, the receiver stores the number in
 * AppConstants.dialedNumber. It then starts Outgoing in a new task with the broadcast's extras, so
 * the screen can read the number when it starts.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class OutgoingCallService extends Service {
    private boolean receiverRegistered;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(callReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // On success this returns the start mode from Service's default implementation.
            int result = super.onStartCommand(intent, flags, startId);
            IntentFilter filter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
            // Only the first start command registers the receiver, so each call opens one screen.
            if (!receiverRegistered) {
                this.registerReceiver(callReceiver, filter);
                receiverRegistered = true;
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return startId;
    }

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //Get the number dialed
            String outgoingNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");

            Log.d("outgoing call", intent.toString() + ", to:" + outgoingNumber);
            // Written before startActivity so the value is in place when Outgoing.onCreate reads
            // it.
            AppConstants.dialedNumber = outgoingNumber;
            Intent startCallerIntent = new Intent(context, Outgoing.class);
            startCallerIntent.putExtras(intent);
            // A new task is needed because the start comes from a service context, not from an
            // activity.
            startCallerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startCallerIntent);
        }
    };
}
