package com.pelsavio.tmmssuite.consumer.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen: its preference screen holds the three groups, and its entries open their
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsShowTheirGroupsAndAboutOpensTheAboutPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertNotNull(settings.findPreference("category_account"));
        assertNotNull(settings.findPreference("category_application"));
        assertNotNull(settings.findPreference("category_help"));
        Preference about = settings.findPreference("about_preference");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals(AboutPageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
