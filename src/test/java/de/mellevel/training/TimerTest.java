/*
 * Plain JUnit tests of Timer in real time: a countdown, and a countdown of 0 that counts up like a
 * stopwatch.
 */
package de.mellevel.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {

    @Test
    public void countsDownStopsAndResets() throws InterruptedException {
        Timer timer = new Timer();
        // 83999 ms is 1 min 23.999 s, so 50 ms later the display still reads 01:23, with
        // hundredths after the comma.
        timer.SetCountdown(83999);
        timer.Start();
        Thread.sleep(50);
        long left = timer.GetTime();
        assertTrue(left <= 83950 && left > 83000);
        assertTrue(timer.GetFormattedTime().matches("01:23,\\d\\d"));
        timer.Stop();
        assertFalse(timer.isRunning());
        assertEquals(0, timer.GetTime());
    }

    @Test
    public void countdownOfZeroIsAStopwatch() throws InterruptedException {
        Timer timer = new Timer();
        timer.SetCountdown(0);
        timer.Start();
        Thread.sleep(50);
        timer.Stop();
        long elapsed = timer.GetTime();
        assertTrue(elapsed >= 50 && elapsed < 1000);
        Thread.sleep(20);
        // Once stopped, the stopwatch keeps its value until Reset.
        assertEquals(elapsed, timer.GetTime());
        timer.Reset();
        assertEquals(0, timer.GetTime());
        assertEquals("00:00,00", timer.GetFormattedTime());
    }
}
