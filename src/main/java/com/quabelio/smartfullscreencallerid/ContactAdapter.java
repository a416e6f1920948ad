/*
 * Backs a contact list in which each row shows a contact's name, number and photo, plus a checkbox
 * that is ticked when the video table holds a row for that number. The constructor keeps the
 * passed list as the shown list and copies it into allContacts, so filterContacts can rebuild the
 * shown list from that copy. Ticking a box stores the contact in App's static fields and opens a
 * camera/gallery dialog, which starts an activity for result with request code 2 or 1. Unticking
 * deletes the number's row. The context is cast to Activity to start those intents.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ContactAdapter extends BaseAdapter {
    /**
     * Replaced with a millisecond-timestamp name on each camera capture; it is static, so every
     * adapter sees the name from the last capture.
     */
    public static String croppedFileName = "croppedphoto.jpg";
    /**
     * Static, so every instance uses the context of the most recently constructed adapter.
     */
    private static Context context = null;
    Uri photoUri;
    RelativeLayout cameraButton;
    List<ContactItem> contacts;
    String emptyText;
    String folderPath;
    RelativeLayout galleryButton;
    LayoutInflater inflater;
    Dialog pickerDialog;
    ContactRecord selectedVideo;
    Typeface typeface;
    VideoDbHelper videoDb;
    /**
     * Separate copy of the unfiltered contacts, taken at construction and never filtered.
     */
    private ArrayList<ContactItem> allContacts;

    public class ViewHolder {
        private CheckBox checkBox;
        private ImageView photoView;
        private TextView detailsView;
        private TextView nameView;

        public void setName(String name) {
            this.nameView.setText(name);
        }

        public void setDetails(String details) {
            this.detailsView.setText(details);
        }

        public void setPhoto(Bitmap bitmap) {
            this.photoView.setImageBitmap(bitmap);
        }
    }

    /**
     * Any exception inside is caught and printed, and the fields after the failing step stay
     * unset.
     */
    public ContactAdapter(Context context, ArrayList<ContactItem> contactItems) {
        try {
            ContactAdapter.context = context;
            this.contacts = contactItems;
            context.getContentResolver();
            this.inflater = LayoutInflater.from(context);
            this.typeface = Typeface.createFromAsset(context.getAssets(), AppConstants.fontFileName);
            this.selectedVideo = new ContactRecord(0, this.emptyText, this.emptyText, this.emptyText);
            this.videoDb = new VideoDbHelper(context);
            this.allContacts = new ArrayList<>();
            // contacts is the caller's own list, which filterContacts clears and refills in place;
            // allContacts keeps the full set.
            this.allContacts.addAll(this.contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1; the chosen image comes back through the Activity's onActivityResult.
     */
    private void pickFromGallery() {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, 1);
    }

    private void captureFromCamera() {
        try {
            this.folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + App.folderName;
            // A fresh name from the clock; for example, a time of 1234567890123 ms gives
            // 1234567890123.jpg.
            croppedFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            File croppedFile = new File(this.folderPath + "/" + croppedFileName);
            if (croppedFile.exists()) {
                croppedFile.delete();
            }
            File folder = new File(this.folderPath);
            // mkdirs also creates any missing parent folders, so the camera has a folder to write
            // into.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            croppedFile = new File(this.folderPath + "/" + croppedFileName);
            Intent intentCap = new Intent("android.media.action.IMAGE_CAPTURE");
            // The output extra tells the camera app to write the full photo to this file; photoUri
            // keeps that location.
            this.photoUri = Uri.fromFile(croppedFile);
            intentCap.putExtra("output", this.photoUri);
            ((Activity) context).startActivityForResult(intentCap, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each dialog button starts its intent first and then dismisses the dialog.
     */
    public void showPickerDialog() {
        try {
            this.pickerDialog = new Dialog(context, R.style.TransparentBackground);
            // The title bar has to be removed before setContentView.
            this.pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.pickerDialog.setContentView(R.layout.dialog_selectimage);
            this.cameraButton = this.pickerDialog.findViewById(R.id.imgdialog_btn_camera);
            this.galleryButton = this.pickerDialog.findViewById(R.id.imgdialog_btn_gallery);
            this.cameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ContactAdapter.this.captureFromCamera();
                    ContactAdapter.this.pickerDialog.dismiss();
                }
            });
            this.galleryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ContactAdapter.this.pickFromGallery();
                    ContactAdapter.this.pickerDialog.dismiss();
                }
            });
            this.pickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the contact in App's statics before the dialog opens, so code that handles the pick
     * result can read which contact the photo is for.
     */
    protected void showPhotoPicker(String name, String phone) {
        App.pickingPhoto = true;
        App.selectedName = name;
        App.selectedPhone = phone;
        showPickerDialog();
    }

    /**
     * Case-insensitive substring match on the name, using the default locale; for example, "an"
     * keeps both "Anna" and "Dan". An empty query restores every contact. A null query throws
     * before clear(), and the exception is caught, so the list is left unchanged.
     */
    public void filterContacts(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            this.contacts.clear();
            if (charText.length() == 0) {
                this.contacts.addAll(this.allContacts);
            } else {
                Iterator<ContactItem> it = this.allContacts.iterator();
                while (it.hasNext()) {
                    ContactItem contact = it.next();
                    if (contact.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        this.contacts.add(contact);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ContactItem getItem(int position) {
        return this.contacts.get(position);
    }

    public int getCount() {
        return this.contacts.size();
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses a recycled row through the ViewHolder stored in its tag, and inflates a new row only
     * when none is passed. Each bind also runs one database lookup.
     */
    public View getView(int position, View row, ViewGroup viewGroup) {
        try {
            final ViewHolder holder;
            if (row == null) {
                row = this.inflater.inflate(R.layout.contacts_row, null);
                holder = new ViewHolder();
                holder.nameView = row.findViewById(R.id.tv_name);
                holder.detailsView = row.findViewById(R.id.tv_details);
                holder.photoView = row.findViewById(R.id.iv_photo);
                holder.checkBox = row.findViewById(R.id.checklist);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            holder.nameView.setTypeface(this.typeface);
            holder.detailsView.setTypeface(this.typeface);
            final String name = this.contacts.get(position).getName();
            holder.setName(name);
            final String details = this.contacts.get(position).getNumber();
            holder.setDetails(details);
            Bitmap photo = this.contacts.get(position).getPhoto();
            if (photo == null) {
                // A contact with no photo gets the default user image, which is decoded again on
                // every bind.
                photo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_img);
            }
            holder.setPhoto(photo);
            // Keeps only digits and '+'; for example, "+1 (555) 123-4567" becomes "+15551234567".
            final String phone = details.replaceAll(" ", "").replaceAll("[^0-9\\+]", "");
            // Numbers are matched on their last 10 digits
            String cNumber;
            // For example, "+15551234567" has 12 characters, so cNumber is "5551234567"; a string
            // of 10 characters or fewer is used whole.
            if (phone.length() > 10) {
                cNumber = phone.substring(phone.length() - 10);
            } else {
                cNumber = phone;
            }
            // Returns null when no row has exactly this key, which unticks the box; the result
            // also overwrites selectedVideo.
            this.selectedVideo = this.videoDb.findVideo(cNumber);
            if (this.selectedVideo != null) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The listener is set again on each bind, so a recycled row acts on the contact it now
            // shows. isChecked already reflects the tap when onClick runs.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (holder.checkBox.isChecked()) {
                        ContactAdapter.this.showPhotoPicker(name, cNumber);
                    } else {
                        // Deletes with the same cNumber key that the lookup above used.
                        ContactAdapter.this.videoDb.deleteVideo(cNumber);
                        Toast.makeText(ContactAdapter.context, "Photo successfully remove from Contact...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return row;
        } catch (Exception e) {
            // On failure the row is returned as it stands, which can be null or only partly
            // filled.
            e.printStackTrace();
            return row;
        }
    }
}
