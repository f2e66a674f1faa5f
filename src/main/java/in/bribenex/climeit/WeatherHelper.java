/*
 * Maps numeric weather condition codes, temperatures, wind values and sunrise/sunset timestamps to
 * drawables and text, and writes them into Android views that the caller passes in.
 * getTemperatureEmoji and setTemperatureDisplay share one branch order built on the private
 * isRainCode and isAlertCode tests. setWeatherDisplay and getWeatherTexts share code groups, and
 * both take their descriptions through pickDailyString, so a description changes with the day of
 * month but stays fixed within a day. setSunDisplay and setSunTimeLeft read the clock themselves
 * and expect sunrise and sunset as decimal strings of epoch milliseconds. The class has no fields,
 * so its methods can be called in any order; the display setters skip null views, but
 * setSunTimeLeft, setWindSpeedText and setWindDirectionText write to their view unconditionally.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeatherHelper {

    /**
     * Picks one entry of a string-array resource, using the day of month modulo the array length
     * as the index. Repeated calls on the same day therefore return the same entry, and the choice
     * rotates daily. For a four-entry array on day 14, 14 % 4 = 2 selects the third entry; on day
     * 31, 31 % 4 = 3 selects the last. An empty array makes the modulo divide by zero and throws
     * ArithmeticException.
     */
    private String pickDailyString(Context context, int arrayId) {
        String[] weatherStringArray = context.getResources().getStringArray(arrayId);
        int arrayLength = weatherStringArray.length;
        // Calendar.getInstance() uses the default time zone, so the day number, and with it the
        // selected entry, follows the device clock.
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_MONTH runs from 1 to 31. For arrays longer than 31 entries, index 0 and every
        // index above 31 are never chosen.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int arrayIndex = day % arrayLength;
        return weatherStringArray[arrayIndex];

    }

    /**
     * True for every code from 200 to 599 and for 901, 902 and 957 through 962.
     * getTemperatureEmoji and setTemperatureDisplay send these codes to the rain emoji before they
     * look at temperature.
     */
    private boolean isRainCode(int weatherId){
        if ((weatherId >= 200 && weatherId < 600) || (weatherId == 901) || (weatherId == 902) || (weatherId >= 957 && weatherId <= 962)) {
            return true;
        }

        return false;
    }

    /**
     * True for a fixed list of single codes in the 700s and 900s, plus 957 through 962. Codes 901,
     * 902 and 957–962 also pass isRainCode. Both callers test isRainCode first, so those codes
     * show the rain emoji rather than the alert one; only the codes unique to this list reach the
     * alert branch.
     */
    private boolean isAlertCode(int weatherId){
        if ((weatherId == 711) || (weatherId == 721) || (weatherId == 731) || (weatherId == 751) || (weatherId == 761) || (weatherId == 762) || (weatherId == 771) || (weatherId == 781) || (weatherId == 900) || (weatherId == 901) || (weatherId == 902) || (weatherId >= 957 && weatherId <= 962) || (weatherId == 906))

            return true;
        else
            return false;
    }

    /**
     * Returns a drawable resource id by testing, in order: rain codes, the 600–699 snow range,
     * alert codes, then temperature bands. Each band is open below and closed above, so 10.0 maps
     * to the freeze emoji and 10.01 to chilling. Any temperature above 50 falls through to the
     * last branch. Example: 22.5 with code 800 skips the three code tests, lands in the 20–25 band
     * and returns emoji_pleasant; the same temperature with code 601 returns emoji_chilling from
     * the snow test.
     */
    public int getTemperatureEmoji(float temperature, int weatherId, boolean isDay){

        if (isRainCode(weatherId)){
            return R.drawable.emoji_raining;
        } else if (weatherId >= 600 && weatherId < 700){
            return R.drawable.emoji_chilling;
        } else if (isAlertCode(weatherId)){
            return R.drawable.emoji_alert;
        } else if (temperature <= 0) {
            return R.drawable.emoji_subzero;
        } else if (temperature > 0 && temperature <= 10) {
            return R.drawable.emoji_freeze;
        } else if (temperature > 10 && temperature <= 15) {
            return R.drawable.emoji_chilling;
        } else if (temperature > 15 && temperature <= 20) {
            return R.drawable.emoji_cool;
        } else if (temperature > 20 && temperature <= 25) {
            return R.drawable.emoji_pleasant;
        } else if (temperature > 25 && temperature <= 30) {
            // In the 25-30 band, the day variant needs isDay true and a code other
            // than 804. Otherwise the night variant is used.
            if (isDay && weatherId != 804)
                return R.drawable.emoji_pleasantly_warm;
            else
                return R.drawable.emoji_pleasantly_warm_night;
        } else if (temperature > 30 && temperature <= 35) {
            // Above 30 there is no day/night distinction; only the 25–30 band has separate
            // variants.
            return R.drawable.emoji_hot;
        } else if (temperature > 35 && temperature <= 40) {
            return R.drawable.emoji_very_hot;
        } else if (temperature > 40 && temperature <= 45) {
            return R.drawable.emoji_hottest;
        } else if (temperature > 45 && temperature <= 50) {
            return R.drawable.emoji_burn;
        } else {
            return R.drawable.emoji_burnout;
        }
    }

    /**
     * Follows the same decision order and the same band edges as getTemperatureEmoji, and also
     * sets a matching title and description. Each of the three views is optional, and a null view
     * is skipped without affecting the others. When changing a band edge or a code set, update
     * both methods so the returned emoji and the image shown here stay in step. Example: 12 with
     * code 800 sets emoji_chilling with the chilling title and description; 12 with code 615 sets
     * the same image but the snow title and description.
     */
    public void setTemperatureDisplay(Context context, ImageView imageView, TextView titleText, TextView detailText, float temperature, int weatherId, boolean isDay){
        if (isRainCode(weatherId)){
            if (imageView != null){
                // ContextCompat.getDrawable resolves the resource against the context argument, so
                // the caller's context decides which drawable variant is loaded.
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_raining));
            }
            if (titleText != null){
                // setText with a resource id looks up the string through the view's own context,
                // while the drawables use the context argument.
                titleText.setText(R.string.rain_title);
            }
            if (detailText != null){
                detailText.setText(R.string.rain_description);
            }
        } else if (weatherId >= 600 && weatherId < 700){
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_chilling));
            }
            if (titleText != null){
                titleText.setText(R.string.snow_title);
            }
            if (detailText != null){
                detailText.setText(R.string.snow_description);
            }
        } else if (isAlertCode(weatherId)){
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_alert));
            }
            if (titleText != null){
                titleText.setText(R.string.alert_title);
            }
            if (detailText != null){
                detailText.setText(R.string.alert_description);
            }
        }
        else if (temperature <= 0) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_subzero));
            }
            if (titleText != null){
                titleText.setText(R.string.subzero_title);
            }
            if (detailText != null){
                detailText.setText(R.string.subzero_description);
            }
        } else if (temperature > 0 && temperature <= 10) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_freeze));
            }
            if (titleText != null){
                titleText.setText(R.string.freezed_title);
            }
            if (detailText != null){
                detailText.setText(R.string.freezed_description);
            }
        } else if (temperature > 10 && temperature <= 15) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_chilling));
            }
            if (titleText != null){
                titleText.setText(R.string.chilling_title);
            }
            if (detailText != null){
                detailText.setText(R.string.chilling_description);
            }
        } else if (temperature > 15 && temperature <= 20) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_cool));
            }
            if (titleText != null){
                titleText.setText(R.string.cool_title);
            }
            if (detailText != null){
                detailText.setText(R.string.cool_description);
            }
        } else if (temperature > 20 && temperature <= 25) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_pleasant));
            }
            if (titleText != null){
                titleText.setText(R.string.pleasant_title);
            }
            if (detailText != null){
                detailText.setText(R.string.pleasant_description);
            }
        } else if (temperature > 25 && temperature <= 30) {
            // Only the image depends on isDay and code 804; the title and description for the
            // 25–30 band are the same by day and by night.
            if (imageView != null){
                if (isDay && weatherId != 804)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_pleasantly_warm));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_pleasantly_warm_night));
            }
            if (titleText != null){
                titleText.setText(R.string.pleasantly_warm_title);
            }
            if (detailText != null){
                detailText.setText(R.string.pleasantly_warm_description);
            }
        } else if (temperature > 30 && temperature <= 35) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_hot));
            }
            if (titleText != null){
                titleText.setText(R.string.hot_title);
            }
            if (detailText != null){
                detailText.setText(R.string.hot_description);
            }
        } else if (temperature > 35 && temperature <= 40) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_very_hot));
            }
            if (titleText != null){
                titleText.setText(R.string.very_hot_title);
            }
            if (detailText != null){
                detailText.setText(R.string.very_hot_description);
            }
        } else if (temperature > 40 && temperature <= 45) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_hottest));
            }
            if (titleText != null){
                titleText.setText(R.string.hotest_title);
            }
            if (detailText != null){
                detailText.setText(R.string.hotest_description);
            }
        } else if (temperature > 45 && temperature <= 50) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_burn));
            }
            if (titleText != null){
                titleText.setText(R.string.burning_title);
            }
            if (detailText != null){
                detailText.setText(R.string.burning_description);
            }
        } else {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_burnout));
            }
            if (titleText != null){
                titleText.setText(R.string.burnout_title);
            }
            if (detailText != null){
                detailText.setText(R.string.burnout_description);
            }
        }
    }

    /**
     * Chooses clothing advice in this order: codes 300–399 (umbrella), codes 200–299, 500–599,
     * 901, 902 and 957–962 (raincoat), codes 600–699 (coat), and only then temperature. Codes
     * 400–499 are in none of the code tests, so temperature alone decides for them. Examples: 18
     * gives the sweater, 25 and 30 give the default clothes, 30.5 gives summer wear and 15.9 gives
     * the coat.
     */
    public void setApparelDisplay(Context context, ImageView imageView, TextView titleText, TextView detailText, int weatherId, float temperature){
        // The raincoat test below excludes 300–399, so these two code branches never compete and
        // their order does not matter.
        if (weatherId >= 300 && weatherId < 400) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_umbrella));
            }
            if (titleText != null){
                titleText.setText(R.string.light_rain_apparel_title);
            }
            if (detailText != null){
                detailText.setText(R.string.light_rain_apparel_description);
            }
        } else if ((weatherId >= 200 && weatherId < 300) || (weatherId >= 500 && weatherId < 600) || (weatherId == 901) || (weatherId == 902) || (weatherId >= 957 && weatherId <= 962) ) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_raincoat));
            }
            if (titleText != null){
                titleText.setText(R.string.rain_apparel_title);
            }
            if (detailText != null){
                detailText.setText(R.string.rain_apparel_description);
            }
        } else if (weatherId >= 600 && weatherId < 700) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_coat));
            }
            if (titleText != null){
                titleText.setText(R.string.snow_apparel_title);
            }
            if (detailText != null){
                detailText.setText(R.string.snow_apparel_description);
            }
        } else if (temperature > 30) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_summer));
            }
            if (titleText != null){
                titleText.setText(R.string.summer_apparel_title);
            }
            if (detailText != null){
                detailText.setText(R.string.summer_apparel_description);
            }
        } else if (temperature >= 16 && temperature <= 20) {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_sweater));
            }
            if (titleText != null){
                titleText.setText(R.string.cold_apparel_title);
            }
            if (detailText != null){
                detailText.setText(R.string.cold_apparel_description);
            }
        } else if (temperature < 16){
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_coat));
            }
            if (titleText != null){
                titleText.setText(R.string.strong_cold_apparel_title);
            }
            if (detailText != null){
                detailText.setText(R.string.strong_cold_apparel_description);
            }
        } else {
            if (imageView != null){
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.emoji_clothes));
            }
            if (titleText != null){
                titleText.setText(R.string.default_apparel_title);
            }
            if (detailText != null){
                detailText.setText(R.string.default_apparel_description);
            }
        }
    }


    /**
     * These are independent ifs, not an else-if chain. The code ranges do not overlap, so at most
     * one block runs. A code matching none leaves all three views unchanged. A true
     * isDay selects the day drawable in every block.
     */
    public void setWeatherDisplay(Context context, ImageView imageView, TextView titleText, TextView detailText, int weatherId, boolean isDay){
        if (weatherId >= 200 && weatherId < 300) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_thunderstrom_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_thunderstrom_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_thunderstorm_title);
            }
            if (detailText != null){
                // The detail text comes from pickDailyString, so it changes with the day of month
                // while the title stays fixed. Every block below fills its detail view the same
                // way.
                String description = pickDailyString(context, R.array.weather_thunderstorm_description);
                detailText.setText(description);
            }
        }
        if (weatherId >= 300 && weatherId < 400) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_drizzle_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_drizzle_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_drizzle_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_drizzle_description);
                detailText.setText(description);
            }
        }
        // No block handles 400–499, so those codes leave the views as they were, even though
        // isRainCode counts them as rain.
        if (weatherId >= 500 && weatherId < 600) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_rain_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_rain_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_rain_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_rain_description);
                detailText.setText(description);
            }
        }
        if (weatherId >= 600 && weatherId < 700) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_snow_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_snow_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_snow_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_snow_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 800) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_clear_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_clear_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_clear_title);
            }
            if (detailText != null){
                String description;
                // Clear sky is the only group whose description, and not just its image, depends
                // on isDay. It draws from separate day and night arrays.
                if(isDay)
                    description = pickDailyString(context, R.array.weather_clear_day_description);
                else
                    description = pickDailyString(context, R.array.weather_clear_night_description);
                detailText.setText(description);
            }
        }
        // Code 701 is in neither isAlertCode nor isRainCode. getTemperatureEmoji therefore judges
        // it by temperature, while this block shows the mist drawables.
        if (weatherId == 701) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_mist_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_mist_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_mist_title);
            }
            if (detailText != null){

                String description = pickDailyString(context, R.array.weather_mist_description);

                detailText.setText(description);
            }
        }
        if (weatherId == 711) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_smoke_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_smoke_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_smoke_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_smoke_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 721) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_haze_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_haze_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_haze_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_haze_description);
                detailText.setText(description);
            }
        }
        // Three codes share the dust drawables and text.
        if (weatherId == 731 || weatherId == 751 || weatherId == 761) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_dust_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_dust_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_dust_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_dust_description);
                detailText.setText(description);
            }
        }
        // Like 701, code 741 is not an alert code, so the temperature emoji for fog comes from the
        // temperature bands.
        if (weatherId == 741) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_fog_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_fog_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_fog_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_fog_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 762) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_volcanic_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_volcanic_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_volcanic_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_volcanic_description);
                detailText.setText(description);
            }
        }
        // Codes 771, 781 and 900 share one tornado group. All three also appear in isAlertCode,
        // but this method does not consult that helper.
        if (weatherId == 771 || weatherId == 781 || weatherId == 900) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_tornado_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_tornado_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_tornado_title_jpg);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_tornado_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 801) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_few_clouds_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_few_clouds_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_few_clouds_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_few_clouds_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 802) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_scattered_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_scattered_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_scattered_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_scattered_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 803) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_broken_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_broken_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_broken_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_broken_description);
                detailText.setText(description);
            }
        }
        // 804 is also the one code that makes getTemperatureEmoji and setTemperatureDisplay use
        // the night variant in the 25–30 band, even by day.
        if (weatherId == 804) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_overcast_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_overcast_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_overcast_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_overcast_description);
                detailText.setText(description);
            }
        }
        // The same code set that isRainCode adds beyond its 200–599 range; here these codes get
        // storm drawables and text.
        if (weatherId == 901 || weatherId == 902 || (weatherId >= 957 && weatherId <= 962)) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_strom_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_strom_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_storm_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_storm_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 905) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_windy_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_windy_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_windy_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.windy_weather_description);
                detailText.setText(description);
            }
        }
        if (weatherId == 906) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_hail_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_hail_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_hail_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_hail_description);
                detailText.setText(description);
            }
        }
        // The 950s are split three ways: 951 through 955 form the gentle group, 956 has its own
        // block below, and 957 and up belong to the storm group above.
        if (weatherId>=951 && weatherId<=955) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_gentle_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_gentle_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_gentle_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_gentle_description);
                detailText.setText(description);
            }
        }

        if (weatherId == 956) {
            if (imageView != null){
                if(isDay)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_strong_day));
                else
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weather_strong_night));
            }
            if (titleText != null){
                titleText.setText(R.string.weather_strong_title);
            }
            if (detailText != null){
                String description = pickDailyString(context, R.array.weather_strong_description);
                detailText.setText(description);
            }
        }
    }

    /**
     * Sets the sun-time layout background for day or night, then picks and places the sun icon
     * according to where the current time falls between sunrise and sunset. Both times must be
     * decimal strings of epoch milliseconds, comparable with Calendar.getTimeInMillis(). The
     * layout is optional for the background and for positioning. A null sunImage skips the icon
     * and its positioning and only logs.
     */
    public void setSunDisplay(Context context, RelativeLayout suntimeLayout, ImageView sunImage, String sunrisetime, String sunsettime){

        long sunrise;
        long sunset;
        long current;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The icon is 85 density-independent pixels square, so at density 2.0 it is 170 px. The
        // same size is used for the layout params and to shorten the path so the icon stays inside
        // the layout.
        int suniconwidth = (int) (85*metrics.density);
        int suniconheight = (int) (85*metrics.density);
        int layoutheight, layoutwidth, sunleftMargin, sunbottomMargin;

        // The current time is read once and reused for the background and every comparison below,
        // so all decisions in this call refer to the same instant.
        Calendar calendar = Calendar.getInstance();
        current = calendar.getTimeInMillis();

        // Long.parseLong throws NumberFormatException on a non-numeric string. That happens before
        // any view is touched, so a malformed time aborts the call without changing the display.
        sunrise = Long.parseLong(sunrisetime);
        sunset = Long.parseLong(sunsettime);

        if(suntimeLayout != null) {
            // Both ends are inclusive, so the exact moments of sunrise and sunset count as day.
            // The comparison uses full timestamps, so a sunrise and sunset from another date put
            // the current moment outside the range and show night.
            if (current >= sunrise && current <= sunset) {
                suntimeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.day_time));
            } else {
                suntimeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.night_time));
            }
        }

        if(sunImage != null) {

            // The formatter is created without a time zone, so it extracts hours of day in the
            // device's default zone. Minutes are discarded, so all the arithmetic below works in
            // whole hours.
            SimpleDateFormat formatter = new SimpleDateFormat("HH");
            int risehour = Integer.parseInt(formatter.format(sunrise));
            int sethour = Integer.parseInt(formatter.format(sunset));
            // currenthour comes from the same formatter, so currenthour minus risehour counts
            // whole hour marks since the sunrise hour. For example, 09:05 after a 06:40 sunrise
            // gives 9 - 6 = 3.
            int currenthour = Integer.parseInt(formatter.format(current));


            // Handles a sunset hour at or before the sunrise hour, as when the local day wraps
            // past midnight. After this step daytime is between 1 and 24 and never zero, which the
            // division for sunleftMargin relies on.
            if (sethour <= risehour)
                sethour += 24;

            // Example: a sunrise at 06:40 and a sunset at 18:10 give risehour 6 and sethour 18, so
            // daytime is 12.
            int daytime = sethour - risehour;
            // The division happens before the conversion to millis, so a 13-hour day gives 13 / 4
            // = 3 hours (10,800,000 ms) and a halftime of 6 hours. With daytime at most 24, the
            // products stay far below the int limit.
            int quartertime = (daytime / 4) * 60 * 60 * 1000;    // To Convert the time from hours to millis
            int halftime = (daytime / 2) * 60 * 60 * 1000;

            // Dawn is the first quarter of daylight, dusk the last quarter and noon the midpoint.
            // For a 12-hour day from 06:40 to 18:10, these are 09:40, 15:10 and 12:40.
            long dawntime = sunrise + quartertime;
            long dusktime = sunset - quartertime;
            long noontime = sunrise + halftime;

            // The number of whole hours from sunrise to the peak of the arc. For a 13-hour day
            // this is 6, the same rounding as halftime.
            int noontimehour = daytime / 2;

            // The four branches split the timeline into [sunrise, dawn), [dawn, dusk), [dusk,
            // sunset] and everything else, which shows the night sun. They compare full
            // timestamps, not the rounded hours.
            if (current >= sunrise && current < dawntime) {
                sunImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sun_dawn));
            } else if (current >= dawntime && current < dusktime) {
                sunImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sun_noon));
            } else if (current >= dusktime && current <= sunset) {
                sunImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sun_dusk));
            } else {
                sunImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sun_night));
            }

            if (suntimeLayout != null) {
                // Measured sizes come from the layout's last measure pass. Before the first pass
                // they are 0, and pathleft and pathbottom come out negative.
                layoutwidth = suntimeLayout.getMeasuredWidth();
                layoutheight = suntimeLayout.getMeasuredHeight();
                int pathleft = layoutwidth - suniconwidth;
                int pathbottom = layoutheight - suniconheight;
                // The horizontal position grows linearly with whole hours since sunrise. Example:
                // a width of 1085 px at density 1 gives pathleft 1000; with risehour 6,
                // currenthour 9 and daytime 12, the margin is 1000 * 3 / 12 = 250.
                sunleftMargin = (pathleft * (currenthour - risehour)) / daytime;
                // The height rises and then falls, reaching 0.9 of pathbottom at the midday hour.
                // Continuing the example with a height of 585 px (pathbottom 500) and noontimehour
                // 6: (9 - 6) * 0.9 / 6 * 500 = 225, and the left margin becomes 260.
                if (current >= sunrise && current < noontime) {

                    sunbottomMargin = (int) (((double) (currenthour - risehour) * 0.9 / (double) noontimehour) * pathbottom);
                    sunleftMargin += 10;
                } else if (current >= noontime && current <= sunset) {
                    sunbottomMargin = (int) (((double) (sethour - currenthour) * 0.9 / (double) noontimehour) * pathbottom);
                    sunleftMargin -= 10;
                } else {
                    sunleftMargin = (int) (0.75 * pathleft);
                    sunbottomMargin = (int) (0.65 * pathbottom);
                }

                // New params replace whatever the icon had before, anchored to the parent's bottom
                // and start edges. The extra 10 px lifts the icon that far above the computed
                // height.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(suniconwidth, suniconheight);
                params.leftMargin = sunleftMargin;
                params.bottomMargin = sunbottomMargin + 10;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                sunImage.setLayoutParams(params);
            }
        } else {
            // Only a missing sunImage is logged; a null layout on its own is silent.
            Log.d("General Methods", "Sunview is null");
        }
    }

    /**
     * Shows an approximate countdown, in whole hours and leftover minutes: to the next sunset
     * during daylight, otherwise to the next sunrise. The times are epoch-millisecond strings, as
     * in setSunDisplay. The view must be non-null, because setText is called on it in both
     * branches. The message text is built here in English rather than read from resources.
     */
    public void setSunTimeLeft(Context context, TextView sunTimeLeftView, String sunrisetime, String sunsettime){
        long difference_millis, sunrise, sunset, current, difference_hours, difference_minutes;

        sunrise = Long.parseLong(sunrisetime);

        sunset = Long.parseLong(sunsettime);

        Calendar calendar = Calendar.getInstance();

        current = calendar.getTimeInMillis();

        // Logs the raw strings and the current time so the branch choice can be checked against
        // them.
        Log.d("General Methods", "Sunrise " + sunrisetime + " Sunset " +  sunsettime + " Current " + current);

        // Unlike setSunDisplay, the upper bound is exclusive here, so the exact moment of sunset
        // falls into the sunrise branch.
        if (current >= sunrise && current < sunset) {
            difference_millis = sunset - current;
            // Hours and minutes are both truncated. Example: 5,430,000 ms left gives 1 hour and 90
            // - 60 = 30 minutes; the remaining 30 seconds are dropped.
            difference_hours = difference_millis / (60 * 60 * 1000);
            difference_minutes = (difference_millis / (60 * 1000)) - (difference_hours * 60);
            Log.d("General Methods", "Difference : " + difference_millis);
            assert sunTimeLeftView != null;
            // Seconds are dropped and the hour count is truncated, never rounded, which the word
            // "Around" reflects.
            sunTimeLeftView.setText("Time left for Sunset : Around " + difference_hours + " Hrs " + difference_minutes + " Mins");
        } else {
            // Assumes the next sunrise comes exactly 24 hours after the given one. After sunset,
            // with sunrise at 06:00 and the time now 20:00, this gives 24 h - 14 h = 10 h. Before
            // sunrise the sum exceeds a day, so one day is taken off: at 04:00 it is 26 h, reduced
            // to 2 h.
            difference_millis = (sunrise + (1000 * 60 * 60 * 24)) - current;
            if(difference_millis > (1000 * 60 * 60 * 24))
                difference_millis -= (1000 * 60 * 60 * 24);
            difference_hours = difference_millis / (60 * 60 * 1000);
            difference_minutes = (difference_millis / (60 * 1000)) - (difference_hours * 60);
            Log.d("General Methods", "Difference : " + difference_millis);
            assert sunTimeLeftView != null;
            sunTimeLeftView.setText("Time Left for Sunrise : Around " + difference_hours + " Hrs " + difference_minutes + " Mins");
        }
    }


    /**
     * Maps a wind speed to a named wind class. Upper bounds are exclusive, so a value on a
     * boundary moves up a class: 1.99 is calm, 2 is light air, and 15 falls in 13–20, gentle
     * breeze. Anything at 118 or above is hurricane. The view must be non-null.
     */
    public void setWindSpeedText(TextView windSpeedView, float windSpeed){
        if(windSpeed < 2){
            windSpeedView.setText(R.string.calm);
        } else if (windSpeed < 7){
            windSpeedView.setText(R.string.light_air);
        } else if (windSpeed < 13){
            windSpeedView.setText(R.string.light_breeze);
        } else if (windSpeed < 20){
            windSpeedView.setText(R.string.gentle_breeze);
        } else if (windSpeed < 31){
            windSpeedView.setText(R.string.moderate_breeze);
        } else if (windSpeed < 40){
            windSpeedView.setText(R.string.fresh_breeze);
        } else if (windSpeed < 51){
            windSpeedView.setText(R.string.strong_breeze);
        } else if (windSpeed < 62){
            windSpeedView.setText(R.string.moderate_gale);
        } else if (windSpeed < 75){
            windSpeedView.setText(R.string.fresh_gale);
        } else if (windSpeed < 88){
            windSpeedView.setText(R.string.strong_gale);
        } else if (windSpeed < 103){
            windSpeedView.setText(R.string.whole_gale);
        } else if (windSpeed < 118){
            windSpeedView.setText(R.string.storm);
        } else {
            windSpeedView.setText(R.string.hurricane);
        }
    }

    /**
     * Returns a new two-element array holding the title at index 0 and the description at index 1.
     * It uses the same code groups and the same daily-rotating descriptions as setWeatherDisplay,
     * for callers that need the text without views. The groups do not overlap, so at most one
     * block fills the array. A code in none of them, such as any in 400–499 or 904, leaves both
     * entries null.
     */
    public String[] getWeatherTexts (Context context, int weatherId, boolean isDay){

        String[] weatherStrings = new String[2];

        if (weatherId >= 200 && weatherId < 300) {
            // Each block resolves both strings through the context, so the array holds plain text
            // rather than resource ids.
            String description = pickDailyString(context, R.array.weather_thunderstorm_description);
            weatherStrings[0] = context.getString(R.string.weather_thunderstorm_title);
            weatherStrings[1] = description;
        }
        if (weatherId >= 300 && weatherId < 400) {
            String description = pickDailyString(context, R.array.weather_drizzle_description);
            weatherStrings[0] = context.getString(R.string.weather_drizzle_title);
            weatherStrings[1] = description;
        }
        if (weatherId >= 500 && weatherId < 600) {
            String description = pickDailyString(context, R.array.weather_rain_description);
            weatherStrings[0] = context.getString(R.string.weather_rain_title);
            weatherStrings[1] = description;
        }
        if (weatherId >= 600 && weatherId < 700) {
            String description = pickDailyString(context, R.array.weather_snow_description);
            weatherStrings[0] = context.getString(R.string.weather_snow_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 800) {
            String description;
            weatherStrings[0] = context.getString(R.string.weather_clear_title);
            // A true isDay picks the day description, as in setWeatherDisplay.
            if(isDay)
                description = pickDailyString(context, R.array.weather_clear_day_description);
            else
                description = pickDailyString(context, R.array.weather_clear_night_description);
            weatherStrings[1] = description;
        }
        if (weatherId == 701) {
            String description = pickDailyString(context, R.array.weather_mist_description);
            weatherStrings[0] = context.getString(R.string.weather_mist_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 711) {
            String description = pickDailyString(context, R.array.weather_smoke_description);
            weatherStrings[0] = context.getString(R.string.weather_smoke_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 721) {
            String description = pickDailyString(context, R.array.weather_haze_description);
            weatherStrings[0] = context.getString(R.string.weather_haze_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 731 || weatherId == 751 || weatherId == 761) {
            String description = pickDailyString(context, R.array.weather_dust_description);
            weatherStrings[0] = context.getString(R.string.weather_dust_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 741) {
            String description = pickDailyString(context, R.array.weather_fog_description);
            weatherStrings[0] = context.getString(R.string.weather_fog_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 762) {
            String description = pickDailyString(context, R.array.weather_volcanic_description);
            weatherStrings[0] = context.getString(R.string.weather_volcanic_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 771 || weatherId == 781 || weatherId == 900) {
            String description = pickDailyString(context, R.array.weather_tornado_description);
            weatherStrings[0] = context.getString(R.string.weather_tornado_title_jpg);
            weatherStrings[1] = description;
        }
        if (weatherId == 801) {
            String description = pickDailyString(context, R.array.weather_few_clouds_description);
            weatherStrings[0] = context.getString(R.string.weather_few_clouds_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 802) {
            String description = pickDailyString(context, R.array.weather_scattered_description);
            weatherStrings[0] = context.getString(R.string.weather_scattered_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 803) {
            String description = pickDailyString(context, R.array.weather_broken_description);
            weatherStrings[0] = context.getString(R.string.weather_broken_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 804) {
            String description = pickDailyString(context, R.array.weather_overcast_description);
            weatherStrings[0] = context.getString(R.string.weather_overcast_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 901 || weatherId == 902 || (weatherId >= 957 && weatherId <= 962)) {
            String description = pickDailyString(context, R.array.weather_storm_description);
            weatherStrings[0] = context.getString(R.string.weather_storm_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 905) {
            String description = pickDailyString(context, R.array.windy_weather_description);
            weatherStrings[0] = context.getString(R.string.weather_windy_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 906) {
            String description = pickDailyString(context, R.array.weather_hail_description);
            weatherStrings[0] = context.getString(R.string.weather_hail_title);
            weatherStrings[1] = description;
        }
        if (weatherId>=951 && weatherId<=955) {
            String description = pickDailyString(context, R.array.weather_gentle_description);
            weatherStrings[0] = context.getString(R.string.weather_gentle_title);
            weatherStrings[1] = description;
        }
        if (weatherId == 956) {
            String description = pickDailyString(context, R.array.weather_strong_description);
            weatherStrings[0] = context.getString(R.string.weather_strong_title);
            weatherStrings[1] = description;
        }

        return weatherStrings;
    }

        /**
         * Maps a compass angle in degrees to one of eight direction strings. The four cardinal
         * sectors span 30 degrees and the four diagonal ones 60: for instance, 100 is east, 110 is
         * south-east and 350 is north. Angles above 345, including those past 360, and any angle
         * at or below 15, including negatives, map to north. The view must be non-null.
         */
        public void setWindDirectionText(TextView windDirectionText, float windDirectionAngle){

        // North wraps around 0 degrees
        if (windDirectionAngle > 345 || windDirectionAngle <= 15){
            windDirectionText.setText(R.string.wind_direction_n);
        } else if(windDirectionAngle <= 75){
            windDirectionText.setText(R.string.wind_direction_ne);
        } else if (windDirectionAngle <= 105){
            windDirectionText.setText(R.string.wind_direction_e);
        } else if (windDirectionAngle <= 165){
            windDirectionText.setText(R.string.wind_direction_se);
        } else if (windDirectionAngle <= 195){
            windDirectionText.setText(R.string.wind_direction_s);
        } else if (windDirectionAngle <= 255){
            windDirectionText.setText(R.string.wind_direction_sw);
        } else if (windDirectionAngle <= 285){
            windDirectionText.setText(R.string.wind_direction_w);
        } else if (windDirectionAngle <= 345){
            windDirectionText.setText(R.string.wind_direction_nw);
        }
    }

}
