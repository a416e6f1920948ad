/*
 * Builds the theme picker entirely in code inside R.id.theme_list. Each index i makes one row
 * holding CALL_ICONS[i] beside END_ICONS[i]. A click on the row saves i + 1 through PrefUtils and
 * confirms it with a toast, so the stored number always lies from 1 to the array length.
 */
package com.quabelio.smartfullscreencallerid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the ten answer/reject pairs. Choosing pair N stores THEME_NO = N, which
 * IncomingcallActivity reads for its buttons.
 */
public class SetCallIconActivity extends AppCompatActivity {
    /**
     * CALL_ICONS and END_ICONS are parallel: index i of each forms pair i + 1. The loop counts
     * only CALL_ICONS.length, so END_ICONS must be at least as long and in the same order.
     */
    private static final int[] CALL_ICONS = {R.mipmap.theme_call_1, R.mipmap.theme_call_2, R.mipmap.theme_call_3,
            R.mipmap.theme_call_4, R.mipmap.theme_call_5, R.mipmap.theme_call_6, R.mipmap.theme_call_7,
            R.mipmap.theme_call_8, R.mipmap.theme_call_9, R.mipmap.theme_call_10};
    private static final int[] END_ICONS = {R.mipmap.theme_end_1, R.mipmap.theme_end_2, R.mipmap.theme_end_3,
            R.mipmap.theme_end_4, R.mipmap.theme_end_5, R.mipmap.theme_end_6, R.mipmap.theme_end_7,
            R.mipmap.theme_end_8, R.mipmap.theme_end_9, R.mipmap.theme_end_10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setcallicon);
        LinearLayout themeList = findViewById(R.id.theme_list);
        for (int i = 0; i < CALL_ICONS.length; i++) {
            // A final copy so the anonymous listener can capture it; the first row stores 1 and
            // the tenth stores 10.
            final int themeNo = i + 1;
            // The default LinearLayout orientation is horizontal, which puts the two icons side by
            // side.
            LinearLayout pair = new LinearLayout(this);
            // setPadding takes raw pixels, so these gaps vary in size with screen density.
            pair.setPadding(0, 16, 0, 16);
            pair.addView(icon(CALL_ICONS[i]));
            pair.addView(icon(END_ICONS[i]));
            pair.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PrefUtils.putIntPref("THEME_NO", themeNo, SetCallIconActivity.this);
                    Toast.makeText(SetCallIconActivity.this, "Theme " + themeNo + " selected", Toast.LENGTH_SHORT).show();
                }
            });
            themeList.addView(pair);
        }
    }

    /**
     * Each call makes a new view, so the same resource can appear in several rows without sharing
     * a parent.
     */
    private ImageView icon(int resId) {
        ImageView icon = new ImageView(this);
        icon.setImageResource(resId);
        icon.setPadding(16, 0, 16, 0);
        return icon;
    }
}
