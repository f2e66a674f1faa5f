/*
 * Keeps the panel's two suggestion lists in step with the search text. Each change filters stored
 * favorite places by prefix into the favorite list and starts a PlacesAutocompleteTask with the
 * same text. Once the text is empty, both lists are emptied and hidden.
 */
package in.bribenex.climeit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class SearchTextWatcher implements TextWatcher{

    final WeatherPanel panel;

    SearchTextWatcher(WeatherPanel panel){
        this.panel = panel;
    }

    private void updateSuggestions(String text){

        // Empty text clears the favorite list and hides it without reading the table.
        if(text.equals("")){

            panel.favoriteSuggestionList.setAdapter(new FavoriteSuggestionAdapter(panel.context, new ArrayList<String>()));
            panel.favoriteSuggestionList.setVisibility(View.GONE);
            return;

        }

        List<String> requiredItems = new ArrayList<String>();

        WeatherTableHandler handler = new WeatherTableHandler(panel.context);

        int favoritesCount = handler.countFavoritePlaces();

        if(favoritesCount > 0){

            List<String> locations = handler.getFavoritePlaces();

            for(String location : locations){

                // startsWith is case-sensitive: text "Ne" matches "New" but not "new".
                if(location.startsWith(text))
                    requiredItems.add(location);
            }

            int requiredCount = requiredItems.size();

            if(requiredCount > 0){

                panel.favoriteSuggestionList.setAdapter(new FavoriteSuggestionAdapter(panel.context, requiredItems));
                ForecastFragment.fitListToContent(panel.favoriteSuggestionList);
                panel.favoriteSuggestionList.setVisibility(View.VISIBLE);
            }
        }
        // No favorites or no matches hides the list while leaving its previous adapter in place.
        if(requiredItems.isEmpty())
            panel.favoriteSuggestionList.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        updateSuggestions(s.toString());

        // A new task starts for every change, empty text included.
        new PlacesAutocompleteTask(panel).execute(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

        final String text = s.toString();

        if(text.equals("")) {
            panel.searchSuggestionList.setVisibility(View.GONE);
            panel.searchSuggestionList.setAdapter(new SearchSuggestionAdapter(panel.context, new ArrayList<String>()));
        }
    }
}
