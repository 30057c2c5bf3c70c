/*
 * Launches MainActivity under Robolectric, both for the other tests and as a test of its own.
 * launch registers the three sound URLs with ShadowMediaPlayer, each 1000 ms long and ready with
 * no delay, then builds MainActivity and takes it through setup. runUntil drives the main looper
 * in real time, and the start test prints what the screen shows.
 */
package de.mellevel.training;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app the way Android does; Robolectric stands in for the phone.
 * Run: mvn -q test -Dtest=Start [-Dtraining.server=http://localhost:PORT]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The host's part: the horns are known to the media player, then MainActivity is created, started and shown. */
    static ActivityController<MainActivity> launch() {
        // Registered before setup, so the info is there whenever the activity's players set these
        // data sources.
        for (String sound : new String[] {"horn.mp3", "horn2.mp3", "start.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://training.rowing-club.example/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Lets the main looper run in real time until done, or for millis at the most. */
    static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // The do-while runs at least one step even when done is already true or millis is 0, which
        // TrainingRunTest uses as a single step. Each step sleeps 10 ms so other threads can post
        // work, then runs all that is queued on the main looper.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch().get();
        // Waits up to 3 s for any toast, for example a server message when training.server is
        // given.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        System.out.println("time:     " + ((TextView) activity.findViewById(R.id.timedisplay)).getText());
        System.out.println("stations: " + ((TextView) activity.findViewById(R.id.stationsdisplay)).getText());
        for (int id : new int[] {R.id.practice, R.id.pause, R.id.stations}) {
            System.out.println("choice:   " + ((Spinner) activity.findViewById(id)).getSelectedItem());
        }
        System.out.println("button:   " + ((TextView) activity.findViewById(R.id.startstop)).getText());
        Drawable logo = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
        // A null or non-bitmap drawable fails instanceof and prints as none.
        Bitmap bitmap = logo instanceof BitmapDrawable ? ((BitmapDrawable) logo).getBitmap() : null;
        System.out.println("logo:     " + (bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight()));
        System.out.println("toast:    " + ShadowToast.getTextOfLatestToast());
    }
}
