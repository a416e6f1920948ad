/*
 * Menu screen with three buttons that open HomeActivity, SetCallIconActivity or SetPhotoActivity,
 * plus a rate-us button and two ad formats. onCreate loads the shared typeface, requests a native
 * ad and fills nativeAdContainer when the ad arrives, then creates the interstitial and starts
 * loading it. A menu tap stores its choice in selectedOption and calls showAdThenOpen. The screen
 * then opens either at once or from the interstitial's onAdClosed, and both paths go through
 * openSelectedActivity. Back shows a rate dialog.
 */
package com.quabelio.smartfullscreencallerid;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class StartActivity extends AppCompatActivity {
    LinearLayout btnCallIcon, btnHome, btnPhoto, btnRateUs;
    /**
     * Set by a menu tap just before showAdThenOpen and read later by openSelectedActivity,
     * possibly after the ad closes; its starting value 0 opens nothing.
     */
    int selectedOption;
    private InterstitialAd interstitialAd;

    /**
     * The native ad now on screen, kept so destroy() can be called on it when a newer ad replaces
     * it.
     */
    private UnifiedNativeAd nativeAd;
    FrameLayout nativeAdContainer;


    /**
     * A new request is sent only when both isLoading() and isLoaded() return false. Calling this again while
     * either is true sends nothing. interstitialAd must already exist, which holds because
     * onCreate calls this only after creating it.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    // 1 = home, 2 = call icon, 3 = photo; any other value opens nothing
    private void openSelectedActivity() {
        if (this.selectedOption == 1) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else if (this.selectedOption == 2) {
            Intent intent = new Intent(this, SetCallIconActivity.class);
            startActivity(intent);
        } else if (this.selectedOption == 3) {
            Intent intent = new Intent(this, SetPhotoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Rate opens the store page and feedback starts an email, and both then call
     * setAppRated(false), which stores false under pref_app_rate. Ask later only dismisses the
     * dialog and leaves that preference untouched.
     */
    private AlertDialog buildRateDialog(String title, String message) {
        return new AlertDialog.Builder(this).setPositiveButton(getString(R.string.dialog_app_rate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartActivity.openPlayStore(StartActivity.this);
                AppPreferences.getInstance(StartActivity.this.getApplicationContext()).setAppRated(false);
            }
        }).setNegativeButton(getString(R.string.dialog_your_feedback), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartActivity.sendFeedbackEmail(StartActivity.this);
                AppPreferences.getInstance(StartActivity.this.getApplicationContext()).setAppRated(false);
            }
        }).setNeutralButton(getString(R.string.dialog_ask_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage(message).setTitle(title).create();
    }

    /**
     * There is no catch here: if no activity handles the VIEW intent, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void openPlayStore(Context context) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.storeUrl)));
    }

    /**
     * Builds an email to the support address whose body lists the OS version, app version and
     * device brand, model and manufacturer, then offers a chooser.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent emailIntent = new Intent("android.intent.action.SEND");
        emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{AppConstants.supportEmail});
        emailIntent.putExtra("android.intent.extra.CC", "");
        try {
            // getPackageInfo can throw NameNotFoundException; any exception in this block skips
            // the chooser and is logged instead.
            String pkgVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            emailIntent.putExtra("android.intent.extra.SUBJECT", "Feedback for Full Screen Caller ID: ");
            emailIntent.putExtra("android.intent.extra.TEXT", "\n\n----------------------------------\n Device OS: Android \n Device OS version: " + Build.VERSION.RELEASE + "\n App Version: " + pkgVersion + "\n Device Brand: " + Build.BRAND + "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER);
            // message/rfc822 limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (Exception e) {
            Log.d("OpenFeedback", e.getMessage());
        }
    }

    /**
     * Registers each view of the ad layout in its slot, then fills it from the ad. A null optional
     * field hides its view with INVISIBLE, which keeps its space in the layout. The icon uses
     * GONE instead, so it takes no space. setNativeAd is called only after every view is
     * registered and filled.
     */
    private void bindNativeAd(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        // Every view is registered in its slot before any of them is read back through the getters
        // below.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }
        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            ((Button) adView.getCallToActionView()).setTypeface(AppConstants.appTypeface);
        }
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }
        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }
        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
    }

    // Shows the interstitial when it is ready; its listener opens the activity afterwards
    private void showAdThenOpen() {
        // With no ad object, or when isLoaded() returns false, the screen opens at once, so the tap is
        // never dropped.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
            openSelectedActivity();
        } else {
            // show() opens nothing by itself; the chosen screen opens from onAdClosed.
            this.interstitialAd.show();
        }
    }

    private void showRateDialog() {
        buildRateDialog(getString(R.string.app_name), getString(R.string.rate_app_message)).show();
    }

    /**
     * It does not call super, so back never closes this screen and only shows the rate dialog.
     */
    public void onBackPressed() {
        showRateDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startactivity);
        // Runtime permission prompts start at API 23. The request is asynchronous, so the rest of
        // onCreate runs while the prompt is showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        }
        // Loaded before either ad is requested, so bindNativeAd finds it already set.
        AppConstants.appTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), AppConstants.fontFileName);
        this.nativeAdContainer = findViewById(R.id.fl_adplaceholder);
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.NativeAd));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Each new load replaces the one shown: destroy() is called on the previous ad, the
                // container is emptied, then the new view is added.
                if (StartActivity.this.nativeAd != null) {
                    StartActivity.this.nativeAd.destroy();
                }
                StartActivity.this.nativeAd = ad;
                // With a null parent, the root's layout attributes are dropped, and addView gives
                // the view the container's default layout params.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) StartActivity.this.getLayoutInflater().inflate(R.layout.ads_native_admob, null);
                StartActivity.this.bindNativeAd(ad, adView);
                StartActivity.this.nativeAdContainer.removeAllViews();
                StartActivity.this.nativeAdContainer.addView(adView);
                // The container is made visible again in case an earlier failed load set it to
                // GONE.
                StartActivity.this.nativeAdContainer.setVisibility(View.VISIBLE);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE removes the slot entirely, so a failed load leaves no blank gap.
                StartActivity.this.nativeAdContainer.setVisibility(View.GONE);
            }
        }).build().loadAd(new AdRequest.Builder().build());

        // The three menu buttons differ only in the choice they store: 1, 2 or 3, matching the
        // branches in openSelectedActivity.
        this.btnHome = findViewById(R.id.BtnDiwaliGIF);
        this.btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StartActivity.this.selectedOption = 1;
                StartActivity.this.showAdThenOpen();
            }
        });
        this.btnCallIcon = findViewById(R.id.BtnDiwaliImage);
        this.btnCallIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StartActivity.this.selectedOption = 2;
                StartActivity.this.showAdThenOpen();
            }
        });
        this.btnPhoto = findViewById(R.id.BtnDiwaliQuotes);
        this.btnPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StartActivity.this.selectedOption = 3;
                StartActivity.this.showAdThenOpen();
            }
        });
        this.btnRateUs = findViewById(R.id.RateUs);
        this.btnRateUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Here a missing store handler is caught and shown as a long toast.
                Uri uri = Uri.parse(AppConstants.storeUrl);
                Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
                try {
                    StartActivity.this.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StartActivity.this.getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The listener opens the selected screen when onAdClosed() is called, so after the ad the
        // destination still depends on selectedOption. loadInterstitialAd needs this field to be
        // non-null, so it runs only after creation.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.InterstitialAd));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                StartActivity.this.openSelectedActivity();
            }
        });
        // Loading starts right away so an ad may be ready by the first tap; a tap before it loads
        // opens the screen directly.
        loadInterstitialAd();
    }
}
