/*
 * Routes dialer taps to DialerActivity by the id of the tapped view. Keypad keys append their
 * symbol, clear removes the last digit, and the call button places the call. An id that matches no
 * branch does nothing. Any exception thrown from the dialer methods is caught and printed, so a
 * failing tap does not escape the click handler.
 */
package com.quabelio.smartfullscreencallerid;

import android.view.View;

class DialerClickListener implements View.OnClickListener {
    final DialerActivity dialer;

    DialerClickListener(DialerActivity dialer) {
        this.dialer = dialer;
    }

    public void onClick(View textView) {
        try {
            int resId = textView.getId();
            // A short tap on clear deletes one character; a long press is handled by
            // DialerLongClickListener, which clears the whole number.
            if (resId == R.id.clear) {
                this.dialer.deleteLastDigit();
            } else if (resId == R.id.pbtn0) {
                this.dialer.appendDigit("0");
            } else if (resId == R.id.pbtn1) {
                this.dialer.appendDigit("1");
            } else if (resId == R.id.pbtn2) {
                this.dialer.appendDigit("2");
            } else if (resId == R.id.pbtn3) {
                this.dialer.appendDigit("3");
            } else if (resId == R.id.pbtn4) {
                this.dialer.appendDigit("4");
            } else if (resId == R.id.pbtn5) {
                this.dialer.appendDigit("5");
            } else if (resId == R.id.pbtn6) {
                this.dialer.appendDigit("6");
            } else if (resId == R.id.pbtn7) {
                this.dialer.appendDigit("7");
            } else if (resId == R.id.pbtn8) {
                this.dialer.appendDigit("8");
            } else if (resId == R.id.pbtn9) {
                this.dialer.appendDigit("9");
            } else if (resId == R.id.pbtnstar) {
                this.dialer.appendDigit("*");
            } else if (resId == R.id.pbtnhash) {
                this.dialer.appendDigit("#");
            } else if (resId == R.id.call_button) {
                this.dialer.placeCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
