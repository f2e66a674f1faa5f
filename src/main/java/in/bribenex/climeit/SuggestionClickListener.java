/*
 * Handles a tap on a search suggestion row by rebuilding the place name from the row's two text
 * views. It then closes the search, asks the panel for that place's weather and hides the keyboard
 * for the tapped view's window.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

class SuggestionClickListener implements AdapterView.OnItemClickListener {

    WeatherPanel panel;

    SuggestionClickListener(WeatherPanel panel){
        this.panel = panel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView mainText = (TextView) view.findViewById(R.id.asrs_main);
        TextView subMain = (TextView) view.findViewById(R.id.asrs_sub_main);
        // Main text "A" and sub text "B" give "A,B"; an empty sub text still leaves a trailing
        // comma, as in "A,".
        String selectedPlace = mainText.getText().toString() + "," + subMain.getText().toString();
        panel.closeSearch();
        panel.updateCurrentWeatherForPlace(selectedPlace, false);
        InputMethodManager mgr = (InputMethodManager) panel.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
