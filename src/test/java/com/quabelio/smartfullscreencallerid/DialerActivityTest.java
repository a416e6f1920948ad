/*
 * Tests the keypad screen opened from Outgoing's keypad button. Clicks and long clicks are traced
 * through to the number text and the call intent. A separate test checks that touching the number
 * field opens no soft keyboard and leaves the field's input type as it was.
 */
package com.quabelio.smartfullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

    @Test
    public void keysBuildTheNumberAndCallDialsIt() {
        Outgoing outgoing = Robolectric.buildActivity(Outgoing.class).setup().get();
        outgoing.findViewById(R.id.img_keypad).performClick();
        Intent opened = shadowOf(outgoing).getNextStartedActivity();
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class, opened).setup().get();
        EditText number = dialer.findViewById(R.id.number_input);

        for (int key : new int[]{R.id.pbtn1, R.id.pbtn2, R.id.pbtn3}) {
            dialer.findViewById(key).performClick();
        }
        assertEquals("123", number.getText().toString());
        dialer.findViewById(R.id.clear).performClick();
        assertEquals("12", number.getText().toString());
        dialer.findViewById(R.id.pbtn0).performLongClick();
        assertEquals("12+", number.getText().toString());
        dialer.findViewById(R.id.clear).performLongClick();
        assertEquals("", number.getText().toString());
        dialer.findViewById(R.id.call_button).performClick();
        assertNull(shadowOf(dialer).getNextStartedActivity());

        dialer.findViewById(R.id.pbtnstar).performClick();
        dialer.findViewById(R.id.pbtnhash).performClick();
        dialer.findViewById(R.id.clear).performClick();
        dialer.findViewById(R.id.clear).performClick();
        dialer.findViewById(R.id.clear).performClick();
        dialer.findViewById(R.id.pbtn5).performClick();
        dialer.findViewById(R.id.pbtn5).performClick();
        dialer.findViewById(R.id.call_button).performClick();
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:55", call.getDataString());
    }

    @Test
    public void touchingTheNumberOpensNoKeyboardAndKeepsItsInputType() {
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        EditText number = dialer.findViewById(R.id.number_input);
        int inputType = number.getInputType();
        long now = SystemClock.uptimeMillis();
        number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(inputType, number.getInputType());
        assertFalse(shadowOf(dialer.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
    }
}
