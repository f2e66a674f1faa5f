package in.bribenex.climeit;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the current, favourite or forecast table. Every value is kept as the text stored in
 * its column: col_1 time in milliseconds, col_2 place, col_3 temperature, col_id weather id, col_m
 * condition, col_4 description, col_5 wind speed, col_6 wind direction, col_7 sunrise and col_8
 * sunset, both in milliseconds.
 */
public class WeatherRecord {
    private String timeMillis;
    private String placeName;
    private String temperature;
    private String weatherCode;
    private String condition;
    private String description;
    private String windSpeed;
    private String windDirection;
    private String sunrise;
    private String sunset;

    /**
     * A current or favourite weather row, for col_1, col_2, col_3, col_id and col_4 to col_8.
     */
    public WeatherRecord(String timeMillis, String placeName, String temperature, String weatherCode,
                         String description, String windSpeed, String windDirection, String sunrise,
                         String sunset) {
        this.timeMillis = timeMillis;
        this.placeName = placeName;
        this.temperature = temperature;
        this.weatherCode = weatherCode;
        this.description = description;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.sunrise = sunrise;
        this.sunset = sunset;
    }

    /**
     * A forecast row, for col_1, col_2, col_3, col_id, col_m and col_4 to col_6.
     */
    public WeatherRecord(String timeMillis, String placeName, String temperature, String weatherCode,
                         String condition, String description, String windSpeed, String windDirection) {
        this.timeMillis = timeMillis;
        this.placeName = placeName;
        this.temperature = temperature;
        this.weatherCode = weatherCode;
        this.condition = condition;
        this.description = description;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public String getCondition() {
        return condition;
    }

    public String getDescription() {
        return description;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    /**
     * The record's day in the default locale and time zone, e.g. "Tue, 05 Mar".
     */
    public String getDate() {
        return new SimpleDateFormat("EEE, dd MMM").format(new Date(Long.parseLong(timeMillis)));
    }
}
