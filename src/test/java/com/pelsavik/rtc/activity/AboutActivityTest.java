/*
 * Builds AboutActivity and checks the version text and the privacy line. The privacy line must
 * carry a URL span, and LinkMovementMethod must be set, or a tap would not follow the link.
 */
package com.pelsavik.rtc.activity;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTestSupport {

    @Test
    public void showsTheVersionAndAPrivacyLink() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本：1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        TextView privacy = activity.findViewById(R.id.about_yinsi);
        // Without this movement method the span is shown but does not react to taps.
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        // Collects the link spans over the whole text.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals("《隐私政策》", privacy.getText().toString());
        // Checks only the end of the URL.
        assertTrue(links[0].getURL().endsWith("a=privacy"));
    }
}
