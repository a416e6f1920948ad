package com.quabelio.smartfullscreencallerid;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

class DialerTouchListener implements View.OnTouchListener {
    final DialerActivity dialer;

    DialerTouchListener(DialerActivity dialer) {
        this.dialer = dialer;
    }

    // Handles the touch with the input type cleared so no soft keyboard opens, then restores it
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // TYPE_NULL is applied only for this one event. The saved type must be
        // restored afterwards or keyboard input would stay off.
        int inType = this.dialer.numberInput.getInputType();
        this.dialer.numberInput.setInputType(InputType.TYPE_NULL);
        this.dialer.numberInput.onTouchEvent(motionEvent);
        this.dialer.numberInput.setInputType(inType);
        // Returning true ends the normal dispatch, so the event reaches onTouchEvent only through
        // the call above.
        return true;
    }
}
