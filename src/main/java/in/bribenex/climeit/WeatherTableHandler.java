/*
 * Reads and writes weather rows in the tables that WeatherDatabaseHelper creates: one
 * current-weather row, hourly or daily forecasts, favourite places and their weather. Each public
 * method opens the database and closes it again before returning, and resolves table and column
 * names through string resources on the stored context. The forecastType given at construction
 * picks the forecast table and broadcast action used by the forecast methods. Successful writes
 * and clears send app broadcasts such as "current_weather_update" for receivers to act on.
 */
package in.bribenex.climeit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WeatherTableHandler extends WeatherDatabaseHelper {
    private Context context;
    /**
     * Stays 0 with the one-argument constructor, which sends the forecast methods to the daily
     * table and the "daily_weather_update" action.
     */
    private int forecastType;

    public WeatherTableHandler(Context context) {
        super(context);
        this.context = context;
    }

    public WeatherTableHandler(Context context, int forecastType) {
        super(context);
        this.context = context;
        this.forecastType = forecastType;
    }

    private String getCurrentTableName() {
        return context.getString(R.string.table_current);
    }

    // forecast type 1 selects the hourly table, any other value the daily one
    private String getForecastTableName() {
        return forecastType == 1 ? context.getString(R.string.table_forecast) : context.getString(R.string.table_daily_forecast);
    }

    private String getFavoriteWeatherTableName(){
        return context.getString(R.string.table_fav_weather);
    }

    private String getFavoritePlacesTableName(){
        return context.getString(R.string.table_fav_places);
    }

    /**
     * Every count method loads all rows with SELECT * and returns the cursor's row count. The cost
     * therefore grows with table size, and an empty table gives 0.
     */
    public int countForecast() {
        String query = "SELECT * FROM " + getForecastTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public int countCurrent() {
        String query = "SELECT * FROM " + getCurrentTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public int countFavoriteWeather(){
        String query = "SELECT * FROM " + getFavoriteWeatherTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public int countFavoritePlaces(){
        String query = "SELECT * FROM " + getFavoritePlacesTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * First deletes forecast rows whose col_1 is below timestamp, then returns every remaining row
     * of the table chosen by forecastType. For timestamp 1000, rows timed 900 and 1500 leave only
     * the 1500 row. There is no ORDER BY, so rows come in whatever order SQLite returns them. An
     * empty table yields an empty list, not null.
     */
    public List getForecastsAfterPurge(long timestamp) {
        List forecastList = new ArrayList();
        deleteOlderThan(timestamp);
        String query = "SELECT * FROM " + getForecastTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String timeMillis = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_1)));
                String placeName = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_2)));
                String temperature = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_3)));
                String weatherCode = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_id)));
                String condition = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_m)));
                String description = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_4)));
                String windSpeed = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_5)));
                String windDirection = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_6)));
                // Uses the forecast constructor, which takes a condition instead of sunrise and
                // sunset. Note that weatherCode is passed before condition, unlike the column
                // order in the table.
                WeatherRecord record = new WeatherRecord(timeMillis, placeName, temperature, weatherCode, condition, description, windSpeed, windDirection);
                forecastList.add(record);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return forecastList;
    }

    /**
     * LIMIT 1 is enough because addCurrentWeather clears the table before inserting, so it holds
     * at most one row after that call. Returns null when the table is empty.
     */
    public WeatherRecord getCurrentWeather() {
        WeatherRecord record = null;

        String query = "SELECT * FROM " + getCurrentTableName() + " LIMIT 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String timeMillis = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_1)));
            String placeName = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_2)));
            String temperature = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_3)));
            String weatherCode = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_id)));
            String description = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_4)));
            String windSpeed = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_5)));
            String windDirection = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_6)));
            String sunrise = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_7)));
            String sunset = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_8)));
            record = new WeatherRecord(timeMillis, placeName, temperature, weatherCode, description, windSpeed, windDirection, sunrise, sunset);
        }
        cursor.close();
        db.close();
        return record;
    }

    /**
     * Returns the first row's col_1, its time in milliseconds, or null when the table is empty.
     */
    public String getCurrentTimeMillis() {
        String timeMillis;
        String query = "SELECT " + context.getString(R.string.col_1) + " FROM " + getCurrentTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            timeMillis = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_1)));
        } else {
            timeMillis = null;
        }

        cursor.close();
        db.close();
        return timeMillis;
    }

    /**
     * Returns the favourite's col_1, its time in milliseconds. Matches favourites by col_2, the
     * same column deleteFavoriteWeather uses as the place name. Returns null when no row matches.
     */
    public String getFavoriteTimeByName(String name) {
        String timeMillis;
        String query = "SELECT " + context.getString(R.string.col_1) + " FROM " + getFavoriteWeatherTableName() + " WHERE "+ context.getString(R.string.col_2) +"=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            timeMillis = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_1)));
        } else {
            timeMillis = null;
        }

        cursor.close();
        db.close();
        return timeMillis;
    }

    /**
     * Builds records with the nine-value constructor, including sunrise and sunset.
     * FavoriteAdapter reads those two values to choose day or night. Returns an empty list when
     * there are no favourites.
     */
    public List getFavoriteWeathers(){
        List favoriteWeatherList = new ArrayList();
        String query = "SELECT * FROM " + getFavoriteWeatherTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String timeMillis = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_1)));
                String placeName = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_2)));
                String temperature = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_3)));
                String weatherCode = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_id)));
                String description = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_4)));
                String windSpeed = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_5)));
                String windDirection = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_6)));
                String sunrise = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_7)));
                String sunset = cursor.getString(cursor.getColumnIndex(context.getString(R.string.col_8)));
                WeatherRecord record = new WeatherRecord(timeMillis, placeName, temperature, weatherCode, description, windSpeed, windDirection, sunrise, sunset);
                favoriteWeatherList.add(record);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return favoriteWeatherList;
    }


    /**
     * Returns the fav_col_1 value of every row as a String, or an empty list.
     */
    public List getFavoritePlaces(){
        List favoritePlacesList = new ArrayList();
        String query = "SELECT * FROM " + getFavoritePlacesTableName();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String item = cursor.getString(cursor.getColumnIndex(context.getString(R.string.fav_col_1)));
                favoritePlacesList.add(item);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return favoritePlacesList;
    }

    /**
     * Replaces the single current-weather row. The table is cleared only if it has rows, which
     * spares an empty table the clear broadcast. With one existing row, clearCurrent broadcasts
     * first, then the insert broadcasts again with extra update_type "insert"; the clear broadcast
     * carries no extra. Returns false when the clear removes a different number of rows than
     * counted, or when the insert fails.
     */
    public boolean addCurrentWeather(WeatherRecord currentWeatherObject) {
        boolean result = true;

        boolean deleteResult = countCurrent() > 0 ? clearCurrent() : true;

        if (deleteResult) {

            ContentValues cv = new ContentValues();
            cv.put(context.getString(R.string.col_1), currentWeatherObject.getTimeMillis());
            cv.put(context.getString(R.string.col_2), currentWeatherObject.getPlaceName());
            cv.put(context.getString(R.string.col_3), currentWeatherObject.getTemperature());
            cv.put(context.getString(R.string.col_id), currentWeatherObject.getWeatherCode());
            cv.put(context.getString(R.string.col_4), currentWeatherObject.getDescription());
            cv.put(context.getString(R.string.col_5), currentWeatherObject.getWindSpeed());
            cv.put(context.getString(R.string.col_6), currentWeatherObject.getWindDirection());
            cv.put(context.getString(R.string.col_7), currentWeatherObject.getSunrise());
            cv.put(context.getString(R.string.col_8), currentWeatherObject.getSunset());
            SQLiteDatabase db = getWritableDatabase();
            long insertResult = db.insert(getCurrentTableName(), null, cv);
            db.close();
            // SQLiteDatabase.insert returns -1 on failure; no broadcast is sent then.
            if (insertResult == -1) {
                result = false;
            } else {
                Intent intent = new Intent();
                intent.setAction("current_weather_update");
                intent.putExtra("update_type", "insert");
                context.sendBroadcast(intent);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Replaces a favourite's weather by place name: the place's old rows are deleted, then the new
     * row is inserted. The delete and the insert run on separate connections, so if the insert
     * fails the old row is already gone and false is returned. The count check only skips the
     * delete when the table is empty.
     */
    public boolean addFavoriteWeather(WeatherRecord currentWeatherObject) {
        boolean result;

        if(countFavoriteWeather() > 0){
            deleteFavoriteWeather(currentWeatherObject.getPlaceName());
        }

        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.col_1), currentWeatherObject.getTimeMillis());
        cv.put(context.getString(R.string.col_2), currentWeatherObject.getPlaceName());
        cv.put(context.getString(R.string.col_3), currentWeatherObject.getTemperature());
        cv.put(context.getString(R.string.col_id), currentWeatherObject.getWeatherCode());
        cv.put(context.getString(R.string.col_4), currentWeatherObject.getDescription());
        cv.put(context.getString(R.string.col_5), currentWeatherObject.getWindSpeed());
        cv.put(context.getString(R.string.col_6), currentWeatherObject.getWindDirection());
        cv.put(context.getString(R.string.col_7), currentWeatherObject.getSunrise());
        cv.put(context.getString(R.string.col_8), currentWeatherObject.getSunset());
        SQLiteDatabase db = getWritableDatabase();
        long insertResult = db.insert(getFavoriteWeatherTableName(), null, cv);
        db.close();
        if (insertResult == -1) {
            result = false;
        } else {
            Intent intent = new Intent();
            intent.setAction("favorite_weather_update");
            context.sendBroadcast(intent);
            result = true;
        }

        return result;
    }

    /**
     * Inserts one place name and sends no broadcast. Returns false only when insert reports -1.
     */
    public boolean addFavoritePlace(String placeName){
        boolean result;
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.fav_col_1), placeName);
        SQLiteDatabase db = getWritableDatabase();
        long insertResult = db.insert(getFavoritePlacesTableName(), null, cv);
        db.close();
        if (insertResult == -1) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Empties the forecast table chosen by forecastType when it has rows, then inserts each record
     * on one connection. A failed insert sets result to false for good, but the loop still inserts
     * the rest. With three records where the second fails, the first and third are saved, false is
     * returned and no update broadcast follows. An empty list still clears the table and returns
     * true.
     */
    public boolean saveForecasts(List forecasts) {
        boolean result = true;

        boolean deleteResult = countForecast() > 0 ? clearForecast() : true;

        if (deleteResult) {
            SQLiteDatabase db = getWritableDatabase();
            for (Object c : forecasts) {
                ContentValues cv = new ContentValues();
                cv.put(context.getString(R.string.col_1), ((WeatherRecord) c).getTimeMillis());
                cv.put(context.getString(R.string.col_2), ((WeatherRecord) c).getPlaceName());
                cv.put(context.getString(R.string.col_3), ((WeatherRecord) c).getTemperature());
                cv.put(context.getString(R.string.col_id), ((WeatherRecord) c).getWeatherCode());
                cv.put(context.getString(R.string.col_m), ((WeatherRecord) c).getCondition());
                cv.put(context.getString(R.string.col_4), ((WeatherRecord) c).getDescription());
                cv.put(context.getString(R.string.col_5), ((WeatherRecord) c).getWindSpeed());
                cv.put(context.getString(R.string.col_6), ((WeatherRecord) c).getWindDirection());
                boolean insertResult = db.insert(getForecastTableName(), null, cv) != -1;
                // Equivalent to result && insertResult: once false, result stays false.
                result = result ? insertResult : result;
            }
            db.close();
            if (result) {
                Intent intent = new Intent();
                if (forecastType == 1) {
                    intent.setAction("hourly_weather_update");
                }else{
                    intent.setAction("daily_weather_update");
                }
                context.sendBroadcast(intent);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Counts the rows, then deletes with a null where clause, which removes every row and returns
     * how many were removed. The result is true only when both numbers match; on an empty table 0
     * equals 0, so it returns true and still broadcasts. The broadcast carries no update_type
     * extra.
     */
    public boolean clearCurrent() {

        int tableRows = countCurrent();
        boolean result;
        SQLiteDatabase db = getWritableDatabase();
        result = db.delete(getCurrentTableName(), null, null) == tableRows;
        db.close();
        if (result) {
            Intent intent = new Intent();
            intent.setAction("current_weather_update");
            context.sendBroadcast(intent);
        }
        return result;
    }

    /**
     * Removes every favourite-weather row whose col_2 equals name and sends no broadcast.
     * String.valueOf turns a null name into the text "null".
     */
    private void deleteFavoriteWeather(String name){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(getFavoriteWeatherTableName(), context.getString(R.string.col_2) + "=?", new String[]{String.valueOf(name)});
        db.close();
    }

    /**
     * Deletes the place row first, then its favourite-weather rows through deleteFavoriteWeather.
     * A name with no rows changes nothing.
     */
    public void deleteFavoritePlace(String name){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(getFavoritePlacesTableName(), context.getString(R.string.fav_col_1) + "=?", new String[]{String.valueOf(name)});
        deleteFavoriteWeather(name);
        db.close();
    }

    private void deleteOlderThan(long time) {
        SQLiteDatabase db = getWritableDatabase();
        // time is a long joined into the SQL as a number literal, and the comparison is strict:
        // with time 1700, a row at 1600 is deleted and one at 1700 is kept.
        db.delete(getForecastTableName(), context.getString(R.string.col_1) + " < " + time, null);
        db.close();

    }

    /**
     * Works like clearCurrent on the forecast table chosen by forecastType and sends the same
     * action saveForecasts uses. saveForecasts on a non-empty table therefore produces two
     * broadcasts: one from the clear and one after the inserts.
     */
    public boolean clearForecast() {
        Log.d("DBTableHandler", "Deletion of Forecast in Operation");
        int tableRows = countForecast();
        boolean result;
        SQLiteDatabase db = getWritableDatabase();
        result = db.delete(getForecastTableName(), null, null) == tableRows;
        db.close();
        if (result) {
            Log.d("DBTableHandler", "Deletion Result : " + result);
            Intent intent = new Intent();
            if (forecastType == 1) {
                intent.setAction("hourly_weather_update");
            }else{
                intent.setAction("daily_weather_update");
            }
            Log.d("DBTableHandler", "Update Forecast in Table Broadcast Sent");
            context.sendBroadcast(intent);
        }
        return result;
    }

}
