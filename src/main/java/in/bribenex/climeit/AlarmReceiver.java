/*
 * Handles two broadcasts that together produce a daily weather notification. On "time_for_alarm"
 * it reads the saved location, sets a preference flag and asks WeatherRequester for current
 * weather; if the request returns false, it clears the flag and notifies at once from the stored
 * record. On "current_weather_update" with update_type "insert", a set flag is cleared and the
 * notification is shown. showWeatherNotification builds the text and icon from the stored current
 * WeatherRecord and logs an analytics event.
 */
package in.bribenex.climeit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Returns a BitmapDrawable's own bitmap unchanged. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size, with bounds covering the whole canvas.
     */
    private static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * True when an active network exists and is connected or connecting; getActiveNetworkInfo
     * returns null when there is none.
     */
    private boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Both values are millisecond strings on the same scale as Calendar time. The range is
     * half-open: with sunrise 1000 and sunset 5000, a time of 1000 counts as day and 5000 as
     * night. Non-numeric input throws NumberFormatException.
     */
    private boolean isWithinTimeRange(String requestTimeStamp, String validityTimeStamp){
        long validityTime = Long.parseLong(validityTimeStamp);
        long requestTime = Long.parseLong(requestTimeStamp);
        Calendar calendar = Calendar.getInstance();
        long currentTimeStamp = calendar.getTimeInMillis();
        return (currentTimeStamp >= requestTime && currentTimeStamp < validityTime);
    }

    private void showWeatherNotification(Context context){
        WeatherTableHandler weatherTableHandler = new WeatherTableHandler(context);
        // Nothing is shown when the current-weather table is empty.
        if(weatherTableHandler.countCurrent() > 0) {
            WeatherRecord record = weatherTableHandler.getCurrentWeather();
            boolean isDay = isWithinTimeRange(record.getSunrise(), record.getSunset());

            // Code and temperature are stored as strings and parsed here, so a malformed value
            // throws before any notification is built.
            int code = Integer.parseInt(record.getWeatherCode());
            float temperature = Float.parseFloat(record.getTemperature());
            WeatherHelper weatherHelper = new WeatherHelper();
            int weatherEmojiId = weatherHelper.getTemperatureEmoji(temperature, code, isDay);
            String[] weatherTexts = weatherHelper.getWeatherTexts(context, code, isDay);

            Drawable drawable = ContextCompat.getDrawable(context, weatherEmojiId);
            Bitmap largeIcon = null;
            if(drawable != null) {
                largeIcon = drawableToBitmap(drawable);
            }
            Intent intent = new Intent(context, WeatherPanel.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
            // it. CLEAR_TOP with SINGLE_TOP reuses an existing WeatherPanel instead of stacking a
            // new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(weatherTexts[1])
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logo_vector)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Index 1 of the weather texts serves as both the collapsed and the expanded text,
            // with the description as summary.
            Notification.BigTextStyle bigTextStyle =  new Notification.BigTextStyle()
                    .bigText(weatherTexts[1])
                    .setSummaryText(record.getDescription());
            builder.setStyle(bigTextStyle);

            if(largeIcon != null){
                builder.setLargeIcon(largeIcon);
            }
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id makes each alert replace the previous one.
            int NOTIFICATION_ID = 786;
            notificationManager.notify(NOTIFICATION_ID, notification);
            // The cast works only if Analytics is the app's application class.
            Analytics analytics = (Analytics) context.getApplicationContext();
            Tracker tracker = analytics.getTracker();
            tracker.send((new HitBuilders.EventBuilder()).setAction("Daily Weather Alert").setCategory("Notifications").build());
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("time_for_alarm")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(isNetworkAvailable(context)) {
                // Coordinates are stored as floats. Both being 0 means no saved location, and the
                // method returns without touching the flag.
                double latitude = sharedPreferences.getFloat(context.getString(R.string.sp_latitude), 0);
                double longitude = sharedPreferences.getFloat(context.getString(R.string.sp_longitude), 0);
                Location location = new Location("sp");
                if(latitude == 0 && longitude == 0){
                    return;
                }
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                // The flag is set before the request so that a later insert broadcast knows this
                // alarm is waiting for data.
                editor.putBoolean(context.getString(R.string.sp_alarm_update_request), true);
                editor.apply();
                WeatherRequester weatherRequester = new WeatherRequester(context);
                boolean requestStatus = weatherRequester.requestCurrentWeather(location);
                // On a false status the flag is cleared first, so a later insert broadcast won't
                // show a second notification.
                if (!requestStatus) {
                    editor.putBoolean(context.getString(R.string.sp_alarm_update_request), false);
                    editor.apply();
                    showWeatherNotification(context);
                }
            }
            else{
                //No Internet Connection
                editor.putBoolean(context.getString(R.string.sp_alarm_update_request), true);
                // Without a network the flag is still set, so the next insert broadcast shows the
                // notification.
                editor.apply();
            }
        }
        if(intent.getAction().equals("current_weather_update")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean doAlarmUpdate = sharedPreferences.getBoolean(context.getString(R.string.sp_alarm_update_request), false);
            // hasExtra is checked before getStringExtra, and only the "insert" update type
            // triggers the notification.
            if(doAlarmUpdate && intent.hasExtra("update_type") && intent.getStringExtra("update_type").equals("insert")){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(context.getString(R.string.sp_alarm_update_request), false);
                editor.apply();
                showWeatherNotification(context);
            }
        }
    }
}
