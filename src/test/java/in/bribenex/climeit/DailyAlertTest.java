package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DeviceGeocoder.class)
public class DailyAlertTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private AlertDialog openDialog() {
        WeatherPanel panel = Robolectric.buildActivity(WeatherPanel.class).setup().get();
        shadowOf(panel).clickMenuItem(R.id.action_daily_alert);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static TimePicker picker(View view) {
        if (view instanceof TimePicker) return (TimePicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void send(String action, String updateType) {
        Intent intent = new Intent(action);
        if (updateType != null) intent.putExtra("update_type", updateType);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void storePune() {
        prefs.edit().putFloat(app.getString(R.string.sp_latitude), 18.5204f).putFloat(app.getString(R.string.sp_longitude), 73.8567f).commit();
    }

    private boolean flag() {
        return prefs.getBoolean(app.getString(R.string.sp_alarm_update_request), false);
    }

    private void network(boolean up) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The dialog's Set schedules a daily alarm at the chosen time that sends AlarmReceiver time_for_alarm. */
    @Test
    public void setSchedulesDailyAlarmAtChosenTime() throws Exception {
        AlertDialog dialog = openDialog();
        TimePicker timePicker = picker(dialog.getWindow().getDecorView());
        timePicker.setHour(7);
        timePicker.setMinute(45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("time_for_alarm", sent.getAction());
        assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /** Cancel closes the dialog and schedules nothing. */
    @Test
    public void cancelSchedulesNothing() throws Exception {
        AlertDialog dialog = openDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(dialog.isShowing());
    }

    /** The alarm fetches the weather and, on its insert, posts notification 786 with its analytics event; a fresh record posts at once. */
    @Test
    public void alarmPostsWeatherNotification() throws Exception {
        storePune();
        send("time_for_alarm", null);
        TestSupport.await(() -> notifications.getNotification(786) != null);
        assertFalse(flag());
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("Daily Weather Alert")));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        send("time_for_alarm", null);
        assertNotNull(notifications.getNotification(786));
        assertFalse(flag());
    }

    /** Offline the alarm waits; InternetListener asks again when the network is back, then it posts. */
    @Test
    public void offlineAlarmWaitsForNetwork() throws Exception {
        storePune();
        network(false);
        send("time_for_alarm", null);
        TestSupport.settle();
        assertTrue(flag());
        assertNull(notifications.getNotification(786));
        network(true);
        send(ConnectivityManager.CONNECTIVITY_ACTION, null);
        TestSupport.await(() -> notifications.getNotification(786) != null);
        assertFalse(flag());
    }

    /** AlarmReceiver's flag: a non-insert update neither notifies nor clears it; a 0,0 location sets none. */
    @Test
    public void flagRules() throws Exception {
        long now = System.currentTimeMillis();
        new WeatherTableHandler(app).addCurrentWeather(new WeatherRecord(String.valueOf(now), "Pune", "25", "800",
                "clear sky", "3", "90", String.valueOf(now - 3600000), String.valueOf(now + 3600000)));
        ShadowLooper.idleMainLooper();
        network(false);
        send("time_for_alarm", null);
        assertTrue(flag());
        send("current_weather_update", null);
        send("current_weather_update", "delete");
        assertTrue(flag());
        assertTrue(notifications.getAllNotifications().isEmpty());
        prefs.edit().clear().commit();
        network(true);
        send("time_for_alarm", null);
        TestSupport.settle();
        assertFalse(flag());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
