/*
 * Runs one whole training in real time with the shortest settings and records, at each looper
 * step, when the display's color and stations text change and when the two horns start. Index 1 in
 * each spinner gives 2 stations and, going by the timings checked, 5 s of practice and 5 s of
 * pause after a 15 s lead-in. It then checks the screen and brightness after the run ends on its
 * own, and again after a stop in the middle.
 */
package de.mellevel.training;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A whole run in real time, in a class of its own: every MainActivity's refresh thread drives the static timer. */
@RunWith(RobolectricTestRunner.class)
public class TrainingRunTest {

    @Test
    public void runsItsPhasesAndEndsOrStops() throws Exception {
        List<ShadowMediaPlayer> horns = new ArrayList<>();   // long, short, start, as MainActivity creates them
        ShadowMediaPlayer.setCreateListener((player, shadow) -> horns.add(shadow));
        MainActivity activity = Start.launch().get();
        ContentResolver settings = activity.getContentResolver();
        // A known brightness, so the test can check that it is put back after the run.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 120);
        TextView time = activity.findViewById(R.id.timedisplay);
        TextView stations = activity.findViewById(R.id.stationsdisplay);
        TextView button = activity.findViewById(R.id.startstop);
        ((Spinner) activity.findViewById(R.id.practice)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.pause)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.stations)).setSelection(1);
        Start.runUntil(() -> false, 100);
        assertEquals("noch 2 Stationen", stations.getText().toString());

        button.performClick();
        long started = System.currentTimeMillis();
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(ShadowMediaPlayer.State.STARTED, horns.get(2).getState());
        List<String> phases = new ArrayList<>();
        List<Long> changes = new ArrayList<>();
        long[] hornStarts = new long[2];
        // The run should end by itself; the 45 s cap only stops the loop if it does not.
        while (button.getText().equals("STOP") && System.currentTimeMillis() - started < 45000) {
            Start.runUntil(() -> true, 0);
            long now = System.currentTimeMillis() - started;
            // A phase is the time color plus the stations text; it is recorded with its time only
            // when it differs from the last one.
            String phase = time.getCurrentTextColor() + " " + stations.getText();
            if (phases.isEmpty() || !phases.get(phases.size() - 1).equals(phase)) {
                phases.add(phase);
                changes.add(now);
            }
            for (int i = 0; i < 2; i++) {
                // 0 marks a horn not yet seen playing, so only its first start is kept.
                if (hornStarts[i] == 0 && horns.get(i).getState() == ShadowMediaPlayer.State.STARTED) hornStarts[i] = now;
            }
        }
        assertEquals(Arrays.asList(Color.DKGRAY + " gleich gehts los", Color.RED + " noch 2 Stationen",
                Color.GREEN + " noch 2 Stationen", Color.RED + " noch 1 Stationen", Color.GREEN + " noch 1 Stationen"), phases);
        // A 15 s lead-in, then 5 s per phase: 15000, 20000, 25000 and 30000 ms, each within 1000
        // ms.
        long[] expected = {0, 15000, 20000, 25000, 30000};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], changes.get(i), 1000);
        // The short horn sounds 5 s before the first red phase, and the long one at its start.
        assertEquals(15000, hornStarts[0], 1000);
        assertEquals(10000, hornStarts[1], 1000);
        assertEquals("START", button.getText().toString());
        assertEquals("00:00,00", time.getText().toString());
        assertEquals(120, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));

        // Start, then stop after 2 s: brightness and display must be reset the same way.
        button.performClick();
        Start.runUntil(() -> false, 2000);
        button.performClick();
        Start.runUntil(() -> false, 1000);
        assertEquals(120, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("START", button.getText().toString());
        assertEquals("00:00,00", time.getText().toString());
    }
}
