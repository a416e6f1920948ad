/*
 * Lists every phone number of the device's contacts in a ContactAdapter. The search box narrows
 * the list on each edit through filterContacts. The screen inherits HomeActivity so it can reuse
 * HomeActivity's result handling for picked and captured photos. The adapter's photoUri is saved
 * with the instance state and restored on recreation. It is passed to HomeActivity as imageUri
 * before a request-2 result is handled, so a camera result still reaches the right file after the
 * screen was rebuilt.
 */
package com.quabelio.smartfullscreencallerid;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the phone's contacts with a name filter. A photo picked for a contact goes through
 * HomeActivity's pick and crop flow, whose pickingPhoto branch stores it and reopens this screen.
 */
public class SetPhotoActivity extends HomeActivity {
    ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setphoto);
        adapter = new ContactAdapter(this, loadContacts());
        // Only a recreated screen restores photoUri; a fresh start keeps the value the adapter set
        // itself.
        if (savedInstanceState != null) {
            adapter.photoUri = savedInstanceState.getParcelable("photoUri");
        }
        ((ListView) findViewById(R.id.contact_list)).setAdapter(adapter);
        ((EditText) findViewById(R.id.search_contact)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit with the whole text. The tests show the match ignores case
            // ("bO" finds Bob) and that an empty string brings back the full list.
            public void afterTextChanged(Editable s) {
                adapter.filterContacts(s.toString());
            }
        });
    }

    /**
     * A capture started here was written to the file ContactAdapter chose, so that is the one to
     * crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set before the super call so the inherited result handling works on this file.
        if (requestCode == 2) {
            imageUri = adapter.photoUri;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with the restore in onCreate, so a capture answered after recreation still
        // finds its target file.
        outState.putParcelable("photoUri", adapter.photoUri);
    }

    private ArrayList<ContactItem> loadContacts() {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // Column indexes used below: 0 contact id, 1 display name, 2 number, 3 photo URI. Phone
        // rows are one per number, so a contact with two numbers is listed twice. Rows are sorted
        // by name.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI},
                null, null, Phone.DISPLAY_NAME + " ASC");
        // A null cursor, for example when the provider isn't reachable, gives an empty list rather
        // than an exception.
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            Bitmap photo = null;
            // Only contacts with a photo URI are decoded. A decode that throws is logged and
            // leaves photo null, and the contact is still listed.
            if (cursor.getString(3) != null) {
                try {
                    InputStream in = getContentResolver().openInputStream(Uri.parse(cursor.getString(3)));
                    photo = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            contacts.add(new ContactItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), photo));
        }
        cursor.close();
        return contacts;
    }
}
