package de.mellevel.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static void assertChoices(Spinner spinner, int count, String first, String last, String chosen) {
        assertEquals(count, spinner.getCount());
        assertEquals(first, spinner.getItemAtPosition(0));
        assertEquals(last, spinner.getItemAtPosition(count - 1));
        assertEquals(chosen, spinner.getSelectedItem());
    }

    @Test
    public void showsTheTrainingScreen() throws InterruptedException {
        MainActivity activity = Start.launch();
        Start.runUntil(() -> false, 100);

        assertEquals("00:00,00", ((TextView) activity.findViewById(R.id.timedisplay)).getText().toString());
        assertEquals("noch 10 Stationen", ((TextView) activity.findViewById(R.id.stationsdisplay)).getText().toString());
        assertEquals("START", ((TextView) activity.findViewById(R.id.startstop)).getText().toString());
        assertChoices(activity.findViewById(R.id.practice), 37, "00s \u00fcben", "180s \u00fcben", "30s \u00fcben");
        assertChoices(activity.findViewById(R.id.pause), 37, "00s pause", "180s pause", "30s pause");
        assertChoices(activity.findViewById(R.id.stations), 30, "01 Stationen", "30 Stationen", "10 Stationen");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void logoOpensTheClubsHomePage() {
        MainActivity activity = Start.launch();
        activity.findViewById(R.id.imageView).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.rowing-club.example", browser.getDataString());
    }
}
