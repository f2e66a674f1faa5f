/*
 * Builds a place-autocomplete request URL from string resources and downloads the JSON reply on a
 * background thread. On the UI thread, onPostExecute hands that text to showPlaces, which turns it
 * into suggestion strings through parsePredictions. doInBackground yields null when the URL cannot
 * be built, the stream is null or the read fails. In those cases, or when the reply's status is
 * not OK, the suggestion list is left as it was.
 */
package in.bribenex.climeit;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches place suggestions for the query in params[0] off the UI thread. The raw JSON text is the
 * result, and it is shown in panel.searchSuggestionList on completion.
 */
class PlacesAutocompleteTask extends AsyncTask<String, Void, String> {

    WeatherPanel panel;
    /**
     * Kept as a field so the finally block in doInBackground can disconnect whatever connection
     * was opened, even after a read error.
     */
    private HttpURLConnection connection = null;

    PlacesAutocompleteTask(WeatherPanel panel){
        this.panel = panel;
    }

    /**
     * Appends the typed query, a default types value and an API key as query parameters to the
     * base URL from resources; returns null if the built string is not a valid URL.
     */
    private URL buildPlacesUrl(String locationQuery){
        String placesUrl = panel.getString(R.string.pac_places_request);
        Uri uri = Uri.parse(placesUrl).buildUpon().appendQueryParameter(panel.getString(R.string.pac_input_query), locationQuery).appendQueryParameter(panel.getString(R.string.pac_types_query), panel.getString(R.string.pac_default_types)).appendQueryParameter(panel.getString(R.string.pac_api_key_query), panel.getString(R.string.pac_api_key)).build();
        URL url = null;
        try {
            url = new URL(uri.toString());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        return url;
    }

    /**
     * Returns null when status is not "OK" (case-insensitive), which stops showPlaces from showing
     * the list. On a JSONException it returns whatever predictions were gathered before the error,
     * possibly an empty list.
     */
    private List parsePredictions(String jsonResponse){
        List predictions = new ArrayList();
        String prediction;
        try {
            JSONObject places = new JSONObject(jsonResponse);
            if(places.getString("status").equalsIgnoreCase("OK")) {
                JSONArray placePredictions = places.getJSONArray("predictions");
                for (int i = 0; i < placePredictions.length(); i++) {
                    JSONArray terms = placePredictions.getJSONObject(i).getJSONArray("terms");
                    // Predictions with an empty terms array are skipped, so the list can hold
                    // fewer entries than the reply has predictions.
                    if (terms.length() > 0) {
                        prediction = "";
                        int limit;
                        // At most the first two terms are kept: terms "A", "B", "C" give "A,B",
                        // and a single term "A" gives just "A".
                        if (terms.length() > 2)
                            limit = 2;
                        else
                            limit = terms.length();
                        for (int k = 0; k < limit; k++) {
                            if (k != 0)
                                prediction += ",";
                            prediction += terms.getJSONObject(k).getString("value");
                        }
                        predictions.add(prediction);
                    }
                }
            }else{
                predictions = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return predictions;
    }

    @Override
    protected String doInBackground(String... params) {
        String locationQuery = params[0];
        String jsonResponse = null;
        URL url = buildPlacesUrl(locationQuery);
        if(url != null){
            Log.d("WeatherPanel", url.toString());
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream in = connection.getInputStream();
                if (in != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String input;
                    // readLine strips line endings, so each line is re-appended with "\n" to keep
                    // the reply's line structure.
                    while ((input = br.readLine()) != null)
                        response.append(input).append("\n");
                    jsonResponse = response.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on IOException alike, releasing the connection before the
                // result is returned.
                if (connection != null)
                    connection.disconnect();
            }
            return jsonResponse;
        }
        return null;
    }

    protected void showPlaces(String jsonResponse){
        super.onPostExecute(jsonResponse);
        // A null reply means the request failed, so nothing is parsed and the list keeps its
        // previous state.
        if(jsonResponse != null){
            List predictions = parsePredictions(jsonResponse);
            if(predictions != null){
                Log.d("WeatherPanel", "Results from Places API are not Null");
                panel.searchSuggestionList.setVisibility(View.VISIBLE);
                panel.searchSuggestionList.setAdapter(new SearchSuggestionAdapter(panel.context, predictions));
                ForecastFragment.fitListToContent(panel.searchSuggestionList);
            }
        }
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        // Runs on the UI thread, which is why all list and adapter updates happen in showPlaces
        // and not in doInBackground.
        showPlaces(jsonResponse);
    }
}
