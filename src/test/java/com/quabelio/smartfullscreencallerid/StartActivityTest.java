package com.quabelio.smartfullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void optionsOpenTheirScreensAtOnceAndTheAdSlotHides() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.fl_adplaceholder).getVisibility());
        int[] buttons = {R.id.BtnDiwaliGIF, R.id.BtnDiwaliImage, R.id.BtnDiwaliQuotes};
        Class<?>[] screens = {HomeActivity.class, SetCallIconActivity.class, SetPhotoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(start).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }
}
