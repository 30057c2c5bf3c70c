/*
 * Robolectric tests of the training screen from launch to teardown: each test launches
 * MainActivity through Start.launch, lets the main looper run with Start.runUntil, then reads the
 * views, the started intent, the wake lock, the keyguard and the media players. assertChoices
 * checks a spinner's size, its two ends and its selection. refreshThreads counts threads running a
 * MainActivity inner class's run method, so the teardown test can compare counts taken before and
 * after destroy.
 */
package de.mellevel.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The count doubles as the last index: with count 37 the last item is read at position 36.
     */
    private static void assertChoices(Spinner spinner, int count, String first, String last, String chosen) {
        assertEquals(count, spinner.getCount());
        assertEquals(first, spinner.getItemAtPosition(0));
        assertEquals(last, spinner.getItemAtPosition(count - 1));
        assertEquals(chosen, spinner.getSelectedItem());
    }

    /**
     * Snapshots every live thread in the JVM and counts those whose stack holds a run frame of a
     * class named MainActivity$..., so threads of other activities in the same JVM count too;
     * compare differences, not totals.
     */
    private static long refreshThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                frame -> frame.getClassName().startsWith(MainActivity.class.getName() + "$") && frame.getMethodName().equals("run"))).count();
    }

    @Test
    public void showsTheTrainingScreen() throws InterruptedException {
        MainActivity activity = Start.launch().get();
        // A condition that is never true just runs the looper for about 100 ms, so posted UI
        // updates land before the checks.
        Start.runUntil(() -> false, 100);

        assertEquals("00:00,00", ((TextView) activity.findViewById(R.id.timedisplay)).getText().toString());
        assertEquals("noch 10 Stationen", ((TextView) activity.findViewById(R.id.stationsdisplay)).getText().toString());
        assertEquals("START", ((TextView) activity.findViewById(R.id.startstop)).getText().toString());
        // 37 entries from 00s to 180s fit steps of 5 seconds; only the count, the two ends and the
        // default are checked.
        assertChoices(activity.findViewById(R.id.practice), 37, "00s \u00fcben", "180s \u00fcben", "30s \u00fcben");
        assertChoices(activity.findViewById(R.id.pause), 37, "00s pause", "180s pause", "30s pause");
        assertChoices(activity.findViewById(R.id.stations), 30, "01 Stationen", "30 Stationen", "10 Stationen");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void logoOpensTheClubsHomePage() {
        MainActivity activity = Start.launch().get();
        activity.findViewById(R.id.imageView).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.rowing-club.example", browser.getDataString());
    }

    @Test
    public void closingTheScreenGivesBackWhatItHeld() throws InterruptedException {
        List<ShadowMediaPlayer> horns = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> horns.add(shadow));
        ActivityController<MainActivity> screen = Start.launch();
        KeyguardManager keyguard = screen.get().getSystemService(KeyguardManager.class);
        Start.runUntil(() -> false, 100);
        long running = refreshThreads();
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());

        screen.pause().stop().destroy();
        Start.runUntil(() -> false, 100);

        // Destroying the screen must end exactly one such thread, its own refresh thread.
        assertEquals(running - 1, refreshThreads());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        // One player per sound registered in Start.launch, and each must have been released to
        // END.
        assertEquals(3, horns.size());
        for (ShadowMediaPlayer horn : horns) assertEquals(ShadowMediaPlayer.State.END, horn.getState());
    }
}
