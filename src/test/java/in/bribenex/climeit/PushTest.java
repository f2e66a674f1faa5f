/*
 * Robolectric tests of push messaging. They cover GCMIntentService registration and its stored
 * token, InstanceIDListenerService, how LocationSenderTask handles the server's reply, and the
 * notifications GCMPushReceiver posts for each message mode. A StubServer from TestSupport answers
 * the app's requests, and the tests check both its records and the gcm_shared_preference file.
 * Notifications are read from the shadow NotificationManager under id 1008, and the manager is
 * cleared before each post so an earlier notification cannot pass for a new one.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DeviceGeocoder.class)
public class PushTest {

    /**
     * These fields are set fresh for each test in setUp.
     */
    private Application app;
    private StubServer server;
    private SharedPreferences gcmPrefs;
    private NotificationManager manager;

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stub's isRegistered and locationOf answers are what the registration and location
        // tests assert on.
        server = TestSupport.server();
        gcmPrefs = app.getSharedPreferences("gcm_shared_preference", Context.MODE_PRIVATE);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String register() {
        // Runs the service's handler on the test thread, then returns the stored token, or an
        // empty string when none was stored.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent(app, GCMIntentService.class)).create().handleIntent();
        return gcmPrefs.getString("gcm_registration_token", "");
    }

    private void sendLocation() throws InterruptedException {
        Location location = new Location("test");
        location.setLatitude(18.52);
        location.setLongitude(73.85);
        // The task runs in the background, so the helper polls until it is FINISHED before anyone
        // reads prefs or the server.
        LocationSenderTask task = new LocationSenderTask(app);
        task.execute(location);
        TestSupport.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private Notification push(String... extras) {
        Intent intent = new Intent(app, GCMPushReceiver.class).putExtra("title", "Weather").putExtra("text", "Hi").putExtra("bigtext", "");
        // Extras come as name and value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException; a later pair overrides the defaults above, as bigtext
        // does in the linked news case.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        manager.cancelAll();
        Robolectric.buildService(GCMPushReceiver.class, intent).create().startCommand(0, 1);
        // Runs anything the service queued on the main looper before the notification is read; the
        // result is null when nothing was posted.
        ShadowLooper.idleMainLooper();
        return shadowOf(manager).getNotification(1008);
    }

    private Notification pushWithImage(String... extras) throws InterruptedException {
        push(extras);
        // With an image to load the post happens later, so the helper polls for it instead of
        // reading once.
        TestSupport.await(() -> shadowOf(manager).getNotification(1008) != null);
        return shadowOf(manager).getNotification(1008);
    }

    private static Intent target(Notification notification) {
        // Reads the Intent saved inside the notification's PendingIntent; this helper is only
        // meant for notifications that carry a contentIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The token is registered and stored on "Record Created", and again on "Record Updated". */
    @Test
    public void registrationStoresTokenOnCreatedAndUpdated() {
        String token = register();
        assertTrue(server.isRegistered(token));
        // The stub already knows this token, so the second registration goes through the
        // already-registered reply and must store the identical value.
        gcmPrefs.edit().remove("gcm_registration_token").apply();
        assertEquals(token, register());
    }

    /** A token refresh starts the registration service. */
    @Test
    public void tokenRefreshStartsRegistration() {
        Robolectric.buildService(InstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(GCMIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The location reply keeps a registered token and clears an unknown one. */
    @Test
    public void locationReplyKeepsOrClearsToken() throws Exception {
        String token = register();
        sendLocation();
        // The server records the place name resolved from the sent coordinates against the token,
        // and the token stays stored.
        assertEquals("Pune, Maharashtra, India", server.locationOf(token));
        assertEquals(token, gcmPrefs.getString("gcm_registration_token", null));

        // A token the stub never registered must end up as an empty string; the null default would
        // show it had been removed instead.
        gcmPrefs.edit().putString("gcm_registration_token", "never-registered").apply();
        sendLocation();
        assertEquals("", gcmPrefs.getString("gcm_registration_token", null));
    }

    /** News without image shows the big text (empty: text and read-more) and opens the link. */
    @Test
    public void newsWithoutImagePostsTextAndLink() {
        Notification plain = push("mode", "news-no-image-no-link");
        // With empty bigtext the big text is built from text plus a read-more suffix.
        assertEquals("Hi Click to Read More ...", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Notification linked = push("mode", "news-no-image-with-link", "bigtext", "All of it", "link", "https://www.example.com/n");
        assertEquals("All of it", linked.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Intent.ACTION_VIEW, target(linked).getAction());
        assertEquals("https://www.example.com/n", target(linked).getDataString());
    }

    /** News with an unloadable image is still posted, without picture, with its link if any. */
    @Test
    public void newsWithImagePostsWithoutPicture() throws Exception {
        // The missing file cannot load and "not a url" cannot be fetched, yet both notifications
        // are posted without a picture; only the linked one gets a contentIntent.
        Notification plain = pushWithImage("mode", "news-image-no-link", "imgURL", "http://localhost:8765/missing.png");
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        assertNull(plain.contentIntent);

        Notification linked = pushWithImage("mode", "news-image-with-link", "imgURL", "not a url", "link", "https://www.example.com/i");
        assertNull(linked.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("https://www.example.com/i", target(linked).getDataString());
    }

    /** An app update is shown only above version 4; an unknown mode posts nothing. */
    @Test
    public void appUpdateOnlyAboveVersionFour() {
        // Version 4 posts nothing and 5 posts; the plain "news" mode is not a mode the receiver
        // handles, so nothing is posted.
        assertNull(push("mode", "app-update", "version", "4"));
        assertNotNull(push("mode", "app-update", "version", "5"));
        assertNull(push("mode", "news"));
    }

    /** Service and welcome messages open the splash screen. */
    @Test
    public void serviceAndWelcomeOpenSplashScreen() {
        assertEquals(SplashScreen.class.getName(), target(push("mode", "service-activity")).getComponent().getClassName());
        assertEquals(SplashScreen.class.getName(), target(push("mode", "welcome-message")).getComponent().getClassName());
    }
}
