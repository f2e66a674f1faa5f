/*
 * Feeds a RecyclerView with favourite-place weather rows from a raw list whose items are cast to
 * WeatherRecord. Each row is inflated from the layout id given at construction and wrapped in a
 * FavoriteViewHolder. Binding fills the holder and attaches a FavoriteDeleteListener. That
 * listener shrinks this same list and reuses this context to open the database, which is why both
 * fields are package-visible.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class FavoriteAdapter extends RecyclerView.Adapter {
    List favorites;
    Context context;
    private int layoutId;

    public FavoriteAdapter(Context context, List favorites, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.favorites = favorites;
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFavoriteHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFavorite((FavoriteViewHolder)holder, position);
    }

    /**
     * The stored temperature is parsed as a float and the weather code as an int, so a non-numeric
     * value throws NumberFormatException here. WordUtils.capitalize upper-cases each word's first
     * letter, turning "light rain" into "Light Rain".
     */
    public void bindFavorite(final FavoriteViewHolder holder, int position) {
        holder.title.setText(((WeatherRecord) favorites.get(position)).getPlaceName());
        String weatherDesc = ((WeatherRecord) favorites.get(position)).getDescription();
        holder.weather.setText(WordUtils.capitalize(weatherDesc));
        float temperature = Float.parseFloat(((WeatherRecord) favorites.get(position)).getTemperature());
        String sunrise = ((WeatherRecord) favorites.get(position)).getSunrise();
        String sunset = ((WeatherRecord) favorites.get(position)).getSunset();
        boolean isDay = isCurrentTimeBetween(sunrise, sunset);
        int weatherCode = Integer.parseInt(((WeatherRecord) favorites.get(position)).getWeatherCode());
        WeatherHelper helper = new WeatherHelper();
        helper.setTemperatureDisplay(context, holder.icon, holder.iconDesc, null, temperature, weatherCode, isDay);
        holder.deleteButton.setOnClickListener(new FavoriteDeleteListener(this, position, holder));
    }

    public FavoriteViewHolder createFavoriteHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new FavoriteViewHolder(view);
    }

    /**
     * Day means the device's current epoch millis fall in the half-open range [sunrise, sunset).
     * With sunrise 1000 and sunset 5000, a time of 1000 counts as day and 5000 as night. Times
     * stored on an earlier day therefore read as night.
     */
    private boolean isCurrentTimeBetween(String sunrise, String sunset) {
        long sunsetMillis = Long.parseLong(sunset);
        long sunriseMillis = Long.parseLong(sunrise);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        return currentTime >= sunriseMillis && currentTime < sunsetMillis;
    }
}
