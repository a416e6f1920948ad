/*
 * Runs the home screen, where the user switches the incoming and outgoing caller-ID features on
 * and off, opens the contact-photo and call-icon screens, and picks a default caller photo. Both
 * on-off flags live in preferences under SERVICE_ONOFF and OUT_SERVICE_ONOFF, and each toggle
 * re-reads the stored flag before flipping it, so icons and labels follow the stored value.
 * Choosing a photo takes two activity results: a gallery pick (code 1) or camera capture (code 2)
 * leaves a file under the external storage folder, then CropImage crops it at 3:5 and returns its
 * path with code 5 or 4. applyPhoto then saves that path as a contact record or as the default
 * IMAGE_PATH. onCreate also records the screen size, asks for runtime permissions on Android 6 and
 * later, and loads a native ad into a placeholder.
 */
package com.quabelio.smartfullscreencallerid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quabelio.crop.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {

    ImageView incomingIcon;
    ImageView photoIcon;
    ImageView themeIcon;
    TextView incomingLabel;
    TextView photoLabel;
    TextView themeLabel;
    /**
     * Created in the constructor and used by applyPhoto to store a contact's chosen photo.
     */
    VideoDbHelper videoDb;

    Dialog imageDialog;
    RelativeLayout cameraButton, galleryButton;


    /**
     * Folder path rebuilt by captureFromCamera and createImageFile before each new image file.
     */
    String imageDir;
    /**
     * File URI the camera writes to. It is saved and restored with the instance state, so result
     * code 2 and cropCapturedImage can still find the capture.
     */
    Uri imageUri;
    /**
     * Read by the camera-result branch. The gallery branch declares its own local stream of the
     * same name.
     */
    InputStream inputStream = null;
    /**
     * Destination of the latest camera capture or gallery copy. cropPickedImage reads its path.
     */
    private File imageFile;
    /**
     * Keeps its initial value until the first capture or pick, which replaces it with a
     * millisecond timestamp plus ".jpg".
     */
    public static String imageFileName = "croppedphoto.jpg";

    TextView outgoingLabel;
    ImageView outgoingIcon;
    FrameLayout adPlaceholder;
    /**
     * The ad now on screen. It is destroyed when a newer ad replaces it and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Cached copies of the stored flags, refreshed from preferences before each toggle.
     */
    protected boolean outgoingOn;
    boolean incomingOn;


    /**
     * Runs before onCreate, with the activity passed as the helper's context argument.
     */
    public HomeActivity() {
        this.videoDb = new VideoDbHelper(this);
    }

    /**
     * Turning incoming on requires a default photo. If none is stored, it opens the photo chooser
     * and returns without changing the flag, and applyPhoto later sets SERVICE_ONOFF to true once
     * a photo is cropped. Unlike toggleOutgoingService, it starts or stops no service.
     */
    private void toggleIncomingService() {
        try {
            incomingOn = PrefUtils.getBoolPref("SERVICE_ONOFF", this);
            if (incomingOn) {
                incomingOn = false;
                PrefUtils.putBoolPref("SERVICE_ONOFF", false, this);
                incomingIcon.setImageResource(R.mipmap.icon_service_off);
                incomingLabel.setText("Incoming OFF");
            } else {
                String defaultImagePath = PrefUtils.getStringPref("IMAGE_PATH", this);
                // An empty stored path counts as having no default photo.
                if (defaultImagePath.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Select Default Photo...", Toast.LENGTH_SHORT).show();
                    // False sends the coming cropped photo down applyPhoto's default-photo branch,
                    // not the contact branch.
                    App.pickingPhoto = false;
                    showImageSourceDialog();
                    return;
                }
                incomingOn = true;
                PrefUtils.putBoolPref("SERVICE_ONOFF", true, this);
                incomingIcon.setImageResource(R.mipmap.icon_service_on);
                incomingLabel.setText("Incoming ON");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openSetPhoto() {
        startActivity(new Intent(this, SetPhotoActivity.class));
    }

    protected void openSetCallIcon() {
        startActivity(new Intent(this, SetCallIconActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1: // gallery image
                        try {
                            // Comes first so imageFile names a fresh timestamped file. The picked
                            // content is copied into it and the copy is cropped, not the original
                            // URI.
                            createImageFile();
                            InputStream inputStream = getContentResolver().openInputStream(data.getData());
                            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                            copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            cropPickedImage();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2: // camera image
                        try {
                            // The camera returns no data here; the image is the file behind
                            // imageUri, set in captureFromCamera or restored in onCreate.
                            inputStream = new FileInputStream(new File(imageUri.getPath()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        InputStream buf = new BufferedInputStream(inputStream);
                        buf.close();

                        // The crop reads the file at imageUri, where the camera wrote.
                        cropCapturedImage();
                        break;
                    case 4: // cropped camera image
                        try {
                            // CropImage reports the saved crop under the same "image-path" key it
                            // was given.
                            String imagePath = data.getStringExtra("image-path");
                            if (imagePath != null) {
                                applyPhoto(imagePath);
                            } else {
                                // This return also skips super.onActivityResult.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5: // cropped gallery image
                        try {
                            String imagePath = data.getStringExtra("image-path");
                            if (imagePath != null) {
                                applyPhoto(imagePath);
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Reached only for RESULT_OK results that did not return early.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP reuses a StartActivity already in the back stack and closes anything above it.
        // finish then removes this screen.
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeactivity);
        // Restores the camera target when the activity is recreated while the camera is open.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        // Runtime permission prompts exist from Android 6 on; earlier versions grant permissions
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions();
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Saves the display size in pixels to the "dim" preferences file. commit writes
        // synchronously before onCreate continues.
        SharedPreferences preferences = getSharedPreferences("dim", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("width", metrics.widthPixels);
        editor.putInt("height", metrics.heightPixels);
        editor.commit();

        // Read once here to set the initial icons and labels.
        outgoingOn = PrefUtils.getBoolPref("OUT_SERVICE_ONOFF", this);
        incomingOn = PrefUtils.getBoolPref("SERVICE_ONOFF", this);
        String imagePath = PrefUtils.getStringPref("IMAGE_PATH", this);

        outgoingIcon = findViewById(R.id.outgoing_img);
        incomingIcon = findViewById(R.id.home_img_service);
        themeIcon = findViewById(R.id.home_img_settheme);
        photoIcon = findViewById(R.id.home_img_setphoto);
        incomingLabel = findViewById(R.id.home_lbl_service);
        photoLabel = findViewById(R.id.home_lbl_setphoto);
        themeLabel = findViewById(R.id.home_lbl_settheme);
        outgoingLabel = findViewById(R.id.outgoing_lbl);

        // The font asset is loaded once and applied to all four labels.
        Typeface appTypeface = Typeface.createFromAsset(this.getApplicationContext().getAssets(), AppConstants.fontFileName);
        incomingLabel.setTypeface(appTypeface);
        photoLabel.setTypeface(appTypeface);
        themeLabel.setTypeface(appTypeface);
        outgoingLabel.setTypeface(appTypeface);

        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        // The ad unit id comes from the NativeAd string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.NativeAd));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The previous ad is destroyed before the new one is kept, so only one ad is held
                // at a time.
                if (HomeActivity.this.nativeAd != null) {
                    HomeActivity.this.nativeAd.destroy();
                }
                HomeActivity.this.nativeAd = nativeAd;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ads_native_admob, null);
                populateAdView(nativeAd, adView);
                // Clearing the placeholder makes a reload replace the shown ad instead of stacking
                // views.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
                adPlaceholder.setVisibility(View.VISIBLE);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the placeholder is hidden, so it takes no space.
                adPlaceholder.setVisibility(View.GONE);
            }
        }).build().loadAd(new AdRequest.Builder().build());

        try {
            if (incomingOn) {
                incomingIcon.setImageResource(R.mipmap.icon_service_on);
                incomingLabel.setText("Incoming ON");
            } else {
                incomingIcon.setImageResource(R.mipmap.icon_service_off);
                incomingLabel.setText("Incoming OFF");
            }

            if (outgoingOn) {
                outgoingIcon.setImageResource(R.mipmap.icon_service_on);
                outgoingLabel.setText("Outgoing ON");
            } else {
                outgoingIcon.setImageResource(R.mipmap.icon_service_off);
                outgoingLabel.setText("Outgoing OFF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            incomingIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleIncomingService();
                }
            });
            photoIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openSetPhoto();
                }
            });
            themeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openSetCallIcon();
                }
            });
            outgoingIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleOutgoingService();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Keeps the camera's target file, so a capture still finds it when the screen is recreated
     * while the camera is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 0:
                    Map<String, Integer> perms = new HashMap<String, Integer>();
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                    // permissions and grantResults are parallel arrays of equal length.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK runs okListener; Cancel has no listener and only closes the dialog.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", okListener);
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(List<String> permissions, String permissionString) {
        try {
            if (checkSelfPermission(permissionString) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permissionString);
                return shouldShowRequestPermissionRationale(permissionString);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return this.outgoingOn;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        try {
            final List<String> permissions = new ArrayList<>();
            List<String> permissionDetails = new ArrayList<>();
            if (!checkPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionDetails.add("Storage");
            }
            if (!checkPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionDetails.add("Telephone");
            }
            if (!checkPermission(permissions, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionDetails.add("Location");
            }
            if (!checkPermission(permissions, Manifest.permission.READ_CONTACTS)) {
                permissionDetails.add("Contacts");
            }
            if (permissions.size() <= 0) {
                return;
            }
            if (permissionDetails.size() > 0) {
                // Joins names with ", ", e.g. "Storage, Contacts".
                String message = "You need to grant access to " + permissionDetails.get(0);
                for (int i = 1; i < permissionDetails.size(); i++) {
                    message = message + ", " + permissionDetails.get(i);
                }
                showMessageDialog(message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
                    }
                });
                return;
            }
            requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call. Each button starts its flow and then dismisses the dialog.
     */
    public void showImageSourceDialog() {
        try {
            this.imageDialog = new Dialog(this, R.style.TransparentBackground);
            // The title bar must be removed before setContentView.
            this.imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.imageDialog.setContentView(R.layout.dialog_selectimage);
            this.cameraButton = this.imageDialog.findViewById(R.id.imgdialog_btn_camera);
            this.galleryButton = this.imageDialog.findViewById(R.id.imgdialog_btn_gallery);

            this.cameraButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    captureFromCamera();
                    imageDialog.dismiss();
                }
            });
            this.galleryButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    pickFromGallery();
                    imageDialog.dismiss();
                }
            });
            this.imageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a timestamped file path in the app folder on external storage and passes its file URI
     * to the camera as the output target. imageFile and imageUri are kept so result code 2 and the
     * crop can locate the image.
     */
    private void captureFromCamera() {
        try {
            imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + App.folderName;
            imageFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            File folder = new File(imageDir);
            if (!folder.exists()) {
                // mkdirs also creates any missing parent folders.
                folder.mkdirs();
            }
            File imagePicPath = new File(imageDir + "/" + imageFileName);
            Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            this.imageFile = imagePicPath;
            this.imageUri = Uri.fromFile(imagePicPath);
            // "output" is the extra key the capture intent reads for the destination.
            takePictureIntent.putExtra("output", this.imageUri);
            startActivityForResult(takePictureIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops the camera file at a 3:5 aspect ratio with scaling; the result returns with code 4.
     */
    private void cropCapturedImage() {
        try {
            Intent cropIntent = new Intent(this, CropImage.class);
            cropIntent.putExtra("image-path", imageUri.getPath());
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 5);
            startActivityForResult(cropIntent, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same crop settings as cropCapturedImage, but on the gallery copy, returning with code 5.
     */
    private void cropPickedImage() {
        try {
            Intent cropIntent = new Intent(this, CropImage.class);
            cropIntent.putExtra("image-path", imageFile.getPath());
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 5);
            startActivityForResult(cropIntent, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only len bytes are written because a read
     * can fill part of the buffer, so 2500 bytes go out as 1024, 1024 and 452. Neither stream is
     * closed here; the caller closes both. An exception is printed and the method returns
     * normally.
     */
    private void copyStream(InputStream srcInputStream, FileOutputStream fileOutputStream) {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int len = srcInputStream.read(buffer);
                if (len != -1) {
                    fileOutputStream.write(buffer, 0, len);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same timestamped naming as captureFromCamera but sets only imageFile, not imageUri.
     */
    private void createImageFile() {
        try {
            imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + App.folderName;
            imageFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            File folder = new File(imageDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            this.imageFile = new File(imageDir, imageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any image type is accepted. The picked item's URI returns in the result data with code 1.
     */
    private void pickFromGallery() {
        try {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike toggleIncomingService, it also starts or stops OutgoingCallService and needs no
     * photo.
     */
    private void toggleOutgoingService() {
        outgoingOn = PrefUtils.getBoolPref("OUT_SERVICE_ONOFF", this);
        try {
            if (outgoingOn) {
                outgoingOn = false;
                PrefUtils.putBoolPref("OUT_SERVICE_ONOFF", false, this);
                outgoingIcon.setImageResource(R.mipmap.icon_service_off);
                outgoingLabel.setText("Outgoing OFF");
                stopService(new Intent(this, OutgoingCallService.class));
            } else {
                outgoingOn = true;
                PrefUtils.putBoolPref("OUT_SERVICE_ONOFF", true, this);
                outgoingIcon.setImageResource(R.mipmap.icon_service_on);
                outgoingLabel.setText("Outgoing ON");
                startService(new Intent(this, OutgoingCallService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every asset view is registered before setNativeAd, which comes last. A missing asset is made
     * INVISIBLE, keeping its space; a missing icon is made GONE.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The view ids come from the ads_native_admob layout. Later casts need call-to-action as a
        // Button and stars as a RatingBar.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            ((Button) adView.getCallToActionView()).setTypeface(AppConstants.appTypeface);
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Binds the registered views to this ad, which is why every view is set up before it.
        adView.setNativeAd(nativeAd);
    }

    /**
     * With App.pickingPhoto set, stores a record of the selected contact's name, phone and the
     * cropped file, then reopens SetPhotoActivity. Otherwise the file becomes the default
     * IMAGE_PATH, incoming is switched on and App.defaultValue is updated, which finishes the
     * enable step toggleIncomingService deferred.
     */
    private void applyPhoto(String fileName) {
        try {
            if (App.pickingPhoto) {
                // photo for the selected contact
                videoDb.insertVideo(new ContactRecord(App.selectedName, App.selectedPhone, fileName));
                openSetPhoto();
            } else {
                // default photo for all incoming calls
                PrefUtils.putStringPref("IMAGE_PATH", fileName, this);
                PrefUtils.putBoolPref("SERVICE_ONOFF", true, this);
                App.defaultValue = fileName;
            }
            // Re-reads the stored flag so the icon matches it. The contact branch leaves the flag
            // unchanged.
            incomingOn = PrefUtils.getBoolPref("SERVICE_ONOFF", this);
            if (incomingOn) {
                incomingIcon.setImageResource(R.mipmap.icon_service_on);
                incomingLabel.setText("Incoming ON");
            } else {
                incomingIcon.setImageResource(R.mipmap.icon_service_off);
                incomingLabel.setText("Incoming OFF");
            }
            Toast.makeText(getApplicationContext(), "Photo successfully set...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
