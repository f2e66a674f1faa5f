/*
 * Handles a tap on a favorite suggestion: it takes the place text shown in the row, closes the
 * search, loads current weather for that place through the panel, then hides the soft keyboard.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

    final WeatherPanel panel;

    FavoriteItemClickListener(WeatherPanel panel){
        this.panel = panel;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        TextView favoriteView = (TextView) view.findViewById(R.id.asrs_favorite);
        String strLocation = favoriteView.getText().toString();

        // The search is closed before the screen weather is updated.
        panel.closeSearch();
        panel.updateCurrentWeatherForPlace(strLocation, false);

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager)
                panel.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The tapped row's window token identifies the window whose keyboard is hidden.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }
}
