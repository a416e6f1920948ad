/*
 * Long-press actions for the dialer: clear empties the number and 0 inserts '+'. It always returns
 * true, which consumes the press so no normal click follows it.
 */
package com.quabelio.smartfullscreencallerid;

import android.view.View;

class DialerLongClickListener implements View.OnLongClickListener {
    final DialerActivity dialer;

    DialerLongClickListener(DialerActivity dialer) {
        this.dialer = dialer;
    }

    public boolean onLongClick(View textView) {
        int resId = textView.getId();
        if (resId == R.id.clear) {
            this.dialer.clearNumber();
        } else if (resId == R.id.pbtn0) {
            this.dialer.appendDigit("+");
        }
        return true;
    }
}
