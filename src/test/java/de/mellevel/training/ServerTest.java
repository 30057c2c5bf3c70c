/*
 * Runs MainActivity against a local ClubServer. launchWithServer starts the server on PORT with
 * the given message and points the training.server property at it before launching. The tests then
 * poll the looper until the toast or logo shows up, and stopServer shuts the server down after
 * each test.
 */
package de.mellevel.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import clubserver.ClubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The club's server jobs, against the stand-in in stubs/ on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * Binding port 0 makes the OS pick a free port; the socket is closed at once so ClubServer can
     * bind that number.
     */
    private static final int PORT = freePort();
    private HttpServer server;

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private MainActivity launchWithServer(String message) throws IOException {
        server = ClubServer.start(PORT, message);
        System.setProperty("training.server", "http://localhost:" + PORT);
        return Start.launch().get();
    }

    private static BitmapDrawable logo(MainActivity activity) {
        return (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void showsTheLogoAndTheServersMessage() throws Exception {
        // The expected toast is only the text before the semicolon.
        MainActivity activity = launchWithServer("Heute Ergometer;2026");
        Start.runUntil(() -> ShadowToast.getTextOfLatestToast() != null && logo(activity) != null, 5000);

        assertEquals("Heute Ergometer", ShadowToast.getTextOfLatestToast());
        assertNotNull(logo(activity).getBitmap());
        assertEquals(64, logo(activity).getBitmap().getWidth());
    }

    @Test
    public void anEmptyMessageShowsNoToast() throws Exception {
        MainActivity activity = launchWithServer("");
        // Waiting for the logo first shows the server has answered; the extra second gives a toast
        // time to appear, and ClubServer sends an empty message with no body.
        Start.runUntil(() -> logo(activity) != null, 5000);
        Start.runUntil(() -> false, 1000);

        assertEquals(0, ShadowToast.shownToastCount());
    }
}
