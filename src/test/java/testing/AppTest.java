package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.Backend;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Base of both apps' tests: the backend replacement with its default data, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        if (System.getProperty("server.url") == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                String url = "http://127.0.0.1:" + s.getLocalPort() + "/";
                System.setProperty("server.url", url);
                System.setProperty("catalogue.url", url);
            }
        }
        backend = new Backend(URI.create(System.getProperty("server.url")).getPort(), "../stubs/data.json");
        backend.start();
        Thread.sleep(310); // xUtils would drop a first click that comes within 300 ms of the last test's
    }

    @After
    public void stopBackend() throws InterruptedException {
        for (int i = 0; i < 10; i++) { // replies still on their way arrive in this test, not in the next one
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        backend.stop();
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !holds(done); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A condition that reads what has not arrived yet (a null, an empty list) does not hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Clicks a view; xUtils drops a click that comes within 300 ms of the one before. */
    protected static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(310);
        assertTrue(a.findViewById(id).performClick());
    }

    /** Taps the header's right label where it shows, as a finger would, and returns the label. */
    protected static String tapRightLabel(Activity a) throws InterruptedException {
        TextView label = a.findViewById(a.getResources().getIdentifier("header_right_label", "id", a.getPackageName()));
        Ui.tapOn(label);
        return label.getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
