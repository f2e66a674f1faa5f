package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AboutUs about() {
        return Robolectric.buildActivity(AboutUs.class).setup().get();
    }

    private void assertOpened(int page) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(page), intent.getDataString());
    }

    private void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    /** About shows its text; the web address shrinks while pressed and its click opens the site. */
    @Test
    public void aboutShowsTextAndWebAddressOpensSite() {
        AboutUs about = about();
        assertEquals(app.getString(R.string.about_us), shadowOf((WebView) about.findViewById(R.id.aboutInfo)).getLastLoadData().data);
        View web = about.findViewById(R.id.webAddress);
        touch(web, MotionEvent.ACTION_DOWN);
        assertEquals(0.85f, web.getScaleX(), 0f);
        assertEquals(0.85f, web.getScaleY(), 0f);
        touch(web, MotionEvent.ACTION_UP);
        assertEquals(1f, web.getScaleX(), 0f);
        assertEquals(1f, web.getScaleY(), 0f);
        shadowOf(app).clearNextStartedActivities();
        web.performClick();
        assertOpened(R.string.about_web_page);
    }

    /** The Facebook (through AboutUsTask), Twitter and Google+ buttons open their pages. */
    @Test
    public void socialButtonsOpenTheirPages() throws Exception {
        AboutUs about = about();
        about.findViewById(R.id.fbButton).performClick();
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertOpened(R.string.about_facebook_page);
        about.findViewById(R.id.twButton).performClick();
        assertOpened(R.string.about_twitter_page);
        about.findViewById(R.id.gButton).performClick();
        assertOpened(R.string.about_google_plus_page);
    }

    /** Up and Back close About; another menu item does not. */
    @Test
    public void upAndBackClose() {
        AboutUs about = about();
        assertFalse(about.onOptionsItemSelected(new RoboMenuItem(R.id.action_search)));
        assertFalse(about.isFinishing());
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(about.isFinishing());
        AboutUs other = about();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
