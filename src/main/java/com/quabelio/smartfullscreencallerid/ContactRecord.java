/*
 * A plain value carrying a row id next to a name, a number and a path. The shorter constructor
 * fills the id with 0, and the id has no getter, so only package code reads it.
 */
package com.quabelio.smartfullscreencallerid;

/**
 * One stored photo of a contact: a row of VideoDbHelper's table. The id is 0 for a record not yet
 * stored.
 */
public class ContactRecord {
    int id;
    String name;
    String phoneNumber;
    String videoPath;

    public ContactRecord(int id, String name, String phoneNumber, String videoPath) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.videoPath = videoPath;
    }

    public ContactRecord(String name, String phoneNumber, String videoPath) {
        this(0, name, phoneNumber, videoPath);
    }

    public String getName() {
        return this.name;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getVideoPath() {
        return this.videoPath;
    }
}
