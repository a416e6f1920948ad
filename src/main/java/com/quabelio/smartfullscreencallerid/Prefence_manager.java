/*
 * On creation, logs the package of the most recent task from ActivityManager. It then hands that
 * task, with the ActivityManager, to a NoOpTask posted 5 ms later. onStartCommand only logs and
 * returns START_STICKY, so the system restarts the service after killing it.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class Prefence_manager extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.v("StartServiceAtBoot", "StartAtBootService Created");

        final ActivityManager  activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        // Asks for up to 10 recent tasks, including those marked as excluded from recents.
        List<ActivityManager.RecentTaskInfo> recentTaskInfo = activityManager.getRecentTasks(10, ActivityManager.RECENT_WITH_EXCLUDED);
        // With no recent task, as at boot, there is nothing to log or hand on.
        if (recentTaskInfo.isEmpty()) {
            return;
        }
        // Index 0 is the most recent entry.
        final ActivityManager.RecentTaskInfo taskInfo = recentTaskInfo.get(0);
        Log.e("RecentTask",recentTaskInfo.get(0).baseIntent.getComponent().getPackageName());

        new Handler().postDelayed(new NoOpTask(this, activityManager, taskInfo), 5);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("StartServiceAtBoot", "StartAtBootService -- onStartCommand()");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.v("StartServiceAtBoot", "StartAtBootService Destroyed");
        Log.e( "destroy","destroy service");
        super.onDestroy();
    }
}
