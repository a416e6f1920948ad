/*
 * A keypad screen whose only state is the text in numberInput. The listener objects are built with
 * this activity, which gives them numberInput and the package-private methods below. The layout
 * must be set before the loop, since every id in KEY_IDS is looked up in it. placeCall ends the
 * flow by starting a tel: call.
 */
package com.quabelio.smartfullscreencallerid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Keypad opened from the outgoing screen. The keys, clear and call share one DialerClickListener;
 * long-pressing clear or 0 goes to DialerLongClickListener.
 */
public class DialerActivity extends AppCompatActivity {
    /**
     * Clear and call sit in this array with the digit keys, so one click listener serves all
     * fourteen views and tells them apart by id.
     */
    private static final int[] KEY_IDS = {R.id.pbtn0, R.id.pbtn1, R.id.pbtn2, R.id.pbtn3, R.id.pbtn4,
            R.id.pbtn5, R.id.pbtn6, R.id.pbtn7, R.id.pbtn8, R.id.pbtn9, R.id.pbtnstar, R.id.pbtnhash,
            R.id.clear, R.id.call_button};
    EditText numberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);
        numberInput = findViewById(R.id.number_input);
        DialerClickListener clickListener = new DialerClickListener(this);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(clickListener);
        }
        DialerLongClickListener longClickListener = new DialerLongClickListener(this);
        findViewById(R.id.clear).setOnLongClickListener(longClickListener);
        findViewById(R.id.pbtn0).setOnLongClickListener(longClickListener);
        // A test checks that touching the field keeps its input type and shows no soft keyboard.
        numberInput.setOnTouchListener(new DialerTouchListener(this));
    }

    void appendDigit(String digit) {
        numberInput.append(digit);
    }

    /**
     * On an empty number this does nothing; on "12" it leaves "1".
     */
    void deleteLastDigit() {
        Editable number = numberInput.getText();
        if (number.length() > 0) {
            number.delete(number.length() - 1, number.length());
        }
    }

    void clearNumber() {
        numberInput.setText("");
    }

    /**
     * An empty number places no call.
     */
    void placeCall() {
        String number = numberInput.getText().toString();
        if (number.length() > 0) {
            // Uri.encode keeps characters such as '#' and '+' intact inside the tel: URI; "55"
            // becomes "tel:55". ACTION_CALL dials at once, with no confirmation step.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number))));
        }
    }
}
