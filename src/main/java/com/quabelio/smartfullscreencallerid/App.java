/*
 * Process-wide static fields; ContactAdapter.showPhotoPicker sets pickingPhoto, selectedName and
 * selectedPhone before it opens the photo picker dialog.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.Application;

public class App extends Application {
    public static String defaultValue = "";
    public static String folderName = "PhotoCallerID";
    public static boolean pickingPhoto = false;
    public static String selectedName;
    public static String selectedPhone;
}
