/*
 * Checks that picking a theme stores its position under THEME_NO and that IncomingcallActivity,
 * started for a ringing call, then draws its answer and reject buttons from that theme's images.
 */
package com.quabelio.smartfullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetCallIconActivityTest {

    @Test
    public void chosenPairBecomesTheIncomingScreensButtons() {
        SetCallIconActivity themes = Robolectric.buildActivity(SetCallIconActivity.class).setup().get();
        LinearLayout list = themes.findViewById(R.id.theme_list);
        assertEquals(11, list.getChildCount());
        // The fifth child (index 4) must store 4, so the stored number is the child's position in
        // the list.
        list.getChildAt(4).performClick();
        assertEquals(4, PrefUtils.getIntPref("THEME_NO", themes));

        Context app = RuntimeEnvironment.getApplication();
        // The shadow phone is put in the ringing state before the incoming screen is built, so
        // that screen is created as during a live call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        IncomingcallActivity screen = Robolectric.buildActivity(IncomingcallActivity.class,
                new Intent(app, IncomingcallActivity.class).putExtra("incoming_number", "5550100")).setup().get();
        // getCreatedFromResId tells which resource each background came from, so theme 4 must map
        // to theme_call_4 and theme_end_4.
        assertEquals(R.mipmap.theme_call_4, shadowOf(screen.findViewById(R.id.answer).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.theme_end_4, shadowOf(screen.findViewById(R.id.reject).getBackground()).getCreatedFromResId());
    }
}
