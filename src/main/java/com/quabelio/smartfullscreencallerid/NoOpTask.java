/*
 * A Runnable whose run() has an empty body, so running it has no effect.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.ActivityManager;

public class NoOpTask implements Runnable {
    public void run() {
    }

    public NoOpTask(Prefence_manager service, ActivityManager activityManager, ActivityManager.RecentTaskInfo recentTaskInfo) {
    }
}
