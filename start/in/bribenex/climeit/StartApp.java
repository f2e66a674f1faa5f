/*
 * Drives the app from SplashScreen to the activity the splash opens, using Robolectric's shadows
 * to find the started intent and a native-graphics draw to make the image. Texts are printed by a
 * depth-first walk of the visible view tree, starting at the window's decor view.
 */
package in.bribenex.climeit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android would do it: starts the launcher activity of the manifest, lets the
 * splash timer run, follows the activity it opened, prints that screen's texts and writes a PNG of
 * it to target/screen.png. Run by `mvn test -Pstart` (README), not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs what the main looper has queued within 750 ms, so the splash timer's start fires.
        // If the timer were longer, no activity would have been started, next would be null and
        // the following lines would fail.
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the started intent, so the activity it names is built and set
        // up here from that same intent.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Splash screen finished: " + splash.isFinishing());
        System.out.println("On screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // The decor view's size comes from the layout done by setup(); a width or height of 0
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // GraphicsMode NATIVE, set on the class, is what makes this draw real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // A WebView shows the data last loaded into it, as the shadow recorded it.
            System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadData().data);
        }
        // A group is walked whether or not it printed anything itself, so empty TextViews and
        // layouts still have their children visited.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
