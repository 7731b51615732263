/*
 * Finds the activity the manifest marks as launcher, starts it through AppTest's start with the
 * launch intent, and checks that it is the login screen. Before asserting, it prints the visible
 * texts found by a depth-first walk of the window's views and renders the decor view into a PNG,
 * so both exist even when the check fails.
 */
package testing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, from its manifest's launcher with its Application, against the backend
 * replacement; prints the texts the first screen shows and saves a picture of it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensTheLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(app.getPackageName() + " shows " + a.getClass().getSimpleName() + ":" + texts);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; if there is no target folder there,
        // opening the file throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("LoginActivity", a.getClass().getSimpleName());
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text wins over hint: a label showing OK adds "OK", while an empty field whose hint is
        // Password adds "[Password]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        else if (view instanceof TextView && ((TextView) view).getHint() != null)
            texts.append("\n  [").append(((TextView) view).getHint()).append("]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
