/*
 * Robolectric tests of the start-up screens: the splash screen's timing and where it leads, the
 * disclaimer's two buttons, and the terms screen. The disclaimer flag in the default shared
 * preferences links them, since Disclaimer writes it and SplashScreen reads it to choose its next
 * screen. splashNext drives the splash through its delay, accepted reads the flag, and shown reads
 * what a WebView was last given to display.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh splash and returns the intent it started, checking that the start falls after
     * 700 ms and by 750 ms.
     */
    private Intent splashNext() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // After 700 ms nothing has started and the splash is not finishing, so a shorter delay
        // fails here.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Another 50 ms brings the total to 750 ms, by which time the splash must have finished,
        // so the delay lies in (700, 750] ms.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the recorded intent, so a second call in the same test
        // sees only later starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean accepted() {
        // The default false means the flag is unset, which is the state on a first run.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_disclaimer), false);
    }

    private String shown(Activity activity, int id) {
        // Casts the view with that id to WebView and returns the text of its last loadData call.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadData().data;
    }

    /** After 750 ms the splash opens Disclaimer on a first run, WeatherPanel once accepted, and finishes. */
    @Test
    public void splashOpensDisclaimerThenPanelOnceAccepted() {
        // No flag is stored yet, so the first run goes to Disclaimer.
        assertEquals(Disclaimer.class.getName(), splashNext().getComponent().getClassName());
        // commit writes synchronously, so the flag is in place before the second splash reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.preference_disclaimer), true).commit();
        assertEquals(WeatherPanel.class.getName(), splashNext().getComponent().getClassName());
    }

    /** The disclaimer shows the terms; Accept stores the flag, opens WeatherPanel and closes. */
    @Test
    public void disclaimerAcceptStoresFlagAndOpensPanel() {
        Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class).setup().get();
        assertEquals(app.getString(R.string.terms_of_service), shown(disclaimer, R.id.disclaimer_web_view));
        // A real click runs the Accept listener, which must store the flag, start the panel and
        // finish before the asserts below.
        disclaimer.findViewById(R.id.disclaimer_accept).performClick();
        assertTrue(accepted());
        assertEquals(WeatherPanel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(disclaimer.isFinishing());
    }

    /** Reject only closes the disclaimer, storing nothing and opening nothing. */
    @Test
    public void disclaimerRejectOnlyCloses() {
        Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class).setup().get();
        disclaimer.findViewById(R.id.disclaimer_reject).performClick();
        assertFalse(accepted());
        // Null means Reject started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(disclaimer.isFinishing());
    }

    /** TermsAndConditions shows the terms. */
    @Test
    public void termsShowsTheTerms() {
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        // The terms screen uses its own WebView id but must show the same terms_of_service string
        // as the disclaimer.
        assertEquals(app.getString(R.string.terms_of_service), shown(terms, R.id.disclaimWebView));
    }
}
