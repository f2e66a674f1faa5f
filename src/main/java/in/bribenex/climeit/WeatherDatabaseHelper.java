/*
 * Defines the SQLite schema: five tables whose table and most column names come from string
 * resources, each with an autoincrement id key. SQLiteOpenHelper calls onCreate only when the
 * database file doesn't exist yet, on the first getReadableDatabase or getWritableDatabase call.
 * Later schema changes therefore never reach an existing install through onCreate. The stored
 * context exists so onCreate can resolve those names. Every data column is TEXT except col_1 in
 * the two forecast tables.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public WeatherDatabaseHelper(Context context) {
        // The version resource is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException at construction. SQLiteOpenHelper also rejects a version below 1.
        super(context, context.getString(R.string.database_name), null, Integer.parseInt(context.getString(R.string.database_current_version)));
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Current weather and favourite weather share the same nine data columns, so the same
        // WeatherRecord fields can be written to either table.
        String currentWeatherTableQuery =
                "CREATE TABLE IF NOT EXISTS " + context.getString(R.string.table_current) +
                        " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        context.getString(R.string.col_1) + " TEXT , " +
                        context.getString(R.string.col_2) + " TEXT , " +
                        context.getString(R.string.col_3) + " TEXT , " +
                        context.getString(R.string.col_4) + " TEXT , " +
                        context.getString(R.string.col_5) + " TEXT , " +
                        context.getString(R.string.col_6) + " TEXT , " +
                        context.getString(R.string.col_id) + " TEXT , " +
                        context.getString(R.string.col_7) + " TEXT , " +
                        context.getString(R.string.col_8) + " TEXT " +
                        ") ";
        String forecastTableQuery =
                "CREATE TABLE IF NOT EXISTS " + context.getString(R.string.table_forecast) +
                        " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        context.getString(R.string.col_1) + " INTEGER , " + //time
                        context.getString(R.string.col_2) + " TEXT , " +
                        context.getString(R.string.col_3) + " TEXT , " +
                        context.getString(R.string.col_m) + " TEXT , " +
                        context.getString(R.string.col_4) + " TEXT , " +
                        context.getString(R.string.col_id) + " TEXT , " +
                        context.getString(R.string.col_5) + " TEXT , " +
                        context.getString(R.string.col_6) + " TEXT " +
                        ") ";

        String dailyForecastTableQuery =
                "CREATE TABLE IF NOT EXISTS " + context.getString(R.string.table_daily_forecast) +
                        " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        context.getString(R.string.col_1) + " INTEGER , " + //time
                        context.getString(R.string.col_2) + " TEXT , " +
                        context.getString(R.string.col_3) + " TEXT , " +
                        context.getString(R.string.col_m) + " TEXT , " +
                        context.getString(R.string.col_4) + " TEXT , " +
                        context.getString(R.string.col_id) + " TEXT , " +
                        context.getString(R.string.col_5) + " TEXT , " +
                        context.getString(R.string.col_6) + " TEXT " +
                        ") ";
        // Besides id, the table holds only the fav_col_1 column. UNIQUE(name) with ON CONFLICT
        // IGNORE makes SQLite skip, without an error, an insert whose name already exists.
        String favoritePlaceQuery =
                "CREATE TABLE IF NOT EXISTS " + context.getString(R.string.table_fav_places) +
                        " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        context.getString(R.string.fav_col_1) + " TEXT , " +
                        "UNIQUE(name) ON CONFLICT IGNORE" +
                        ") ";

        String favoriteWeatherQuery =
                "CREATE TABLE IF NOT EXISTS " + context.getString(R.string.table_fav_weather) +
                        " (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        context.getString(R.string.col_1) + " TEXT , " +
                        context.getString(R.string.col_2) + " TEXT , " +
                        context.getString(R.string.col_3) + " TEXT , " +
                        context.getString(R.string.col_4) + " TEXT , " +
                        context.getString(R.string.col_5) + " TEXT , " +
                        context.getString(R.string.col_6) + " TEXT , " +
                        context.getString(R.string.col_id) + " TEXT , " +
                        context.getString(R.string.col_7) + " TEXT , " +
                        context.getString(R.string.col_8) + " TEXT " +
                        ") ";
        db.execSQL(currentWeatherTableQuery);
        db.execSQL(dailyForecastTableQuery);
        db.execSQL(forecastTableQuery);
        db.execSQL(favoriteWeatherQuery);
        db.execSQL(favoritePlaceQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
