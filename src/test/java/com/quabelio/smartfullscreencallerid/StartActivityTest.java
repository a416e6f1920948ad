/*
 * Builds StartActivity under Robolectric and checks where its buttons and its rate-on-back dialog
 * lead, reading each started intent from the activity's shadow queue and the rate flag from
 * app_prefs.
 */
package com.quabelio.smartfullscreencallerid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity open() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void optionsOpenTheirScreensAtOnceAndTheAdSlotHides() {
        StartActivity start = open();
        // With the stub ad loader failing every load at once, the slot must already be gone when
        // setup returns.
        assertEquals(View.GONE, start.findViewById(R.id.fl_adplaceholder).getVisibility());
        int[] buttons = {R.id.BtnDiwaliGIF, R.id.BtnDiwaliImage, R.id.BtnDiwaliQuotes};
        Class<?>[] screens = {HomeActivity.class, SetCallIconActivity.class, SetPhotoActivity.class};
        // The two arrays pair by index; getNextStartedActivity removes the intent it returns, so
        // each pass checks only its own click.
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(start).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void labelsInflatedFromLayoutsUseTheBundledFont() {
        StartActivity start = open();
        MetaFont label = (MetaFont) ((ViewGroup) start.findViewById(R.id.RateUs)).getChildAt(0);
        // The shadow typeface keeps the family name it was made from, which must be the bundled
        // font file named in AppConstants.
        assertEquals(AppConstants.fontFileName, shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void rateUsOpensTheStoreOrSaysThereIsNoMarketApp() {
        StartActivity start = open();
        start.findViewById(R.id.RateUs).performClick();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConstants.storeUrl, store.getDataString());

        // From here startActivity throws ActivityNotFoundException for intents no activity
        // resolves, so the second click must take the toast branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start.findViewById(R.id.RateUs).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idling the main looper lets work posted by the click run before the caller checks prefs,
     * intents or the dialog.
     */
    private AlertDialog pressBackAndChoose(StartActivity start, int button) {
        start.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.rate_app_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void backOffersRateFeedbackOrLater() {
        StartActivity start = open();
        SharedPreferences prefs = start.getSharedPreferences("app_prefs", 0);
        // The neutral choice only dismisses: no rate flag is saved and the activity stays open.
        assertFalse(pressBackAndChoose(start, AlertDialog.BUTTON_NEUTRAL).isShowing());
        assertFalse(prefs.contains("pref_app_rate"));
        assertFalse(start.isFinishing());

        // The negative choice starts a chooser whose EXTRA_INTENT is the email, addressed to the
        // support address with the device model in its text; it also stores the rate flag.
        pressBackAndChoose(start, AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(start).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{AppConstants.supportEmail}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Device Model: "));
        assertTrue(prefs.contains("pref_app_rate"));

        // Prefs are cleared first, so the flag checked after the positive choice must have been
        // written by that choice.
        prefs.edit().clear().commit();
        pressBackAndChoose(start, AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppConstants.storeUrl, shadowOf(start).getNextStartedActivity().getDataString());
        assertTrue(prefs.contains("pref_app_rate"));
    }
}
