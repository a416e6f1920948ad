/*
 * Holds a contact's name, number and photo for ContactAdapter rows; getPhoto can return null, and
 * in that case the adapter shows a default image.
 */
package com.quabelio.smartfullscreencallerid;

import android.graphics.Bitmap;

public class ContactItem {
    String name;
    String number;
    Bitmap photo;

    public ContactItem(String display_id, String name, String number, Bitmap photo) {
        this.name = name;
        this.number = number;
        this.photo = photo;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.name;
    }

    public Bitmap getPhoto() {
        return this.photo;
    }
}
