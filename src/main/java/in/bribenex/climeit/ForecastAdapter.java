/*
 * Adapts a list of WeatherRecord forecasts to list view rows, each showing a time or date label, a
 * condition or weekday, a capitalised description and an icon chosen from temperature and weather
 * code. Items are cast to WeatherRecord in getView, so the list must hold only that type. The
 * showDates flag is false unless set through the second constructor. It switches rows between an
 * hourly form (time and condition) and a daily form (date and weekday).
 */
package in.bribenex.climeit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ForecastAdapter extends BaseAdapter {

    private Context context;
    private List forecasts;
    private boolean showDates;

    public ForecastAdapter(Context context, List forecasts) {
        this.context = context;
        this.forecasts = forecasts;
        this.showDates = false;
    }

    public ForecastAdapter(Context context, List forecasts, boolean showDates) {
        this.context = context;
        this.forecasts = forecasts;
        this.showDates = showDates;
    }

    /**
     * Timestamps are epoch milliseconds held as strings, and a non-numeric value throws
     * NumberFormatException. The full weekday name uses the default locale and time zone, so 0
     * gives Thursday in UTC.
     */
    private String formatDay(String timeStamp)
    {
        long millis = Long.parseLong(timeStamp);
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return sdf.format(date);
    }

    /**
     * Uses a 24-hour clock, so the result is 14:05 rather than 2:05 PM; like the other formatters,
     * it builds a new SimpleDateFormat on each call.
     */
    private String formatTime(String timeStamp)
    {
        long millis = Long.parseLong(timeStamp);
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * Puts the day before the month with no year, for example 25/12.
     */
    private String formatDate(String timeStamp)
    {
        long millis = Long.parseLong(timeStamp);
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
        return sdf.format(date);
    }

    @Override
    public int getCount() {
        return forecasts.size();
    }

    @Override
    public Object getItem(int position) {
        return forecasts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when the list view offers no recycled one; on a recycled row, every
        // field is overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_weather_forecast, null);
        }

        TextView timeOrDay = (TextView) convertView.findViewById(R.id.wfa_time);
        TextView conditionOrDay = (TextView) convertView.findViewById(R.id.wfa_weather_or_day);
        if(showDates)
        {
            timeOrDay.setText(formatDate(((WeatherRecord)forecasts.get(position)).getTimeMillis()));
            conditionOrDay.setText(formatDay(((WeatherRecord)forecasts.get(position)).getTimeMillis()));
        }
        else
        {
            timeOrDay.setText(formatTime(((WeatherRecord)forecasts.get(position)).getTimeMillis()));
            conditionOrDay.setText(((WeatherRecord)forecasts.get(position)).getCondition());
        }
        ((TextView) convertView.findViewById(R.id.wfa_weather_desc)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(((WeatherRecord)forecasts.get(position)).getDescription()));

        // Temperature and weather code are stored as strings and parsed here, so a malformed value
        // throws and the row cannot be built.
        float temperature = Float.parseFloat(((WeatherRecord)forecasts.get(position)).getTemperature());
        int weatherCode = Integer.parseInt(((WeatherRecord)forecasts.get(position)).getWeatherCode());
        ImageView iconView = (ImageView) convertView.findViewById(R.id.wfa_icon);
        TextView iconDesc = (TextView) convertView.findViewById(R.id.wfa_icon_desc);
        new WeatherHelper().setTemperatureDisplay(context, iconView, iconDesc, null, temperature, weatherCode, false);

        return convertView;
    }
}
