/*
 * Checks that the portrait and landscape switches in DisplaySettingActivity move opposite each
 * other and store the choice under "screenOrientationPortrait". It also checks that a reopened
 * activity restores the stored choice, with portrait on by default.
 */
package com.pelsavik.rtc.activity.setting;

import android.widget.Switch;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DisplaySettingActivityTest extends AppTestSupport {

    @Test
    public void switchesStayOppositeAndTheChoiceIsKept() {
        DisplaySettingActivity activity = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        Switch portrait = activity.findViewById(R.id.sw_sp);
        Switch landscape = activity.findViewById(R.id.sw_hp);
        assertTrue(portrait.isChecked());
        assertFalse(landscape.isChecked());

        landscape.setChecked(true);
        assertFalse(portrait.isChecked());
        // The default passed here is true, so reading false proves that false was written.
        assertFalse(PreferencesUtil.getBoolean("screenOrientationPortrait", true));

        DisplaySettingActivity reopened = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.sw_hp)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.sw_sp)).isChecked());
        ((Switch) reopened.findViewById(R.id.sw_sp)).setChecked(true);
        assertFalse(((Switch) reopened.findViewById(R.id.sw_hp)).isChecked());
        // The default passed here is false, so reading true proves that switching portrait back on
        // wrote true.
        assertTrue(PreferencesUtil.getBoolean("screenOrientationPortrait", false));

        reopened.findViewById(R.id.exit).performClick();
        assertTrue(reopened.isFinishing());
    }
}
