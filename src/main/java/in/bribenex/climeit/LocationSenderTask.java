/*
 * Reverse-geocodes one Location in the background into locality, admin area and country names,
 * then posts them with the stored push registration token, form-encoded, to a server URL taken
 * from resources. The first line of the server's reply becomes the task result, which
 * onPostExecute passes to onRegistrationResult on the main thread. A reply other than the
 * registration confirmation clears the stored token. Any failure along the way is logged and
 * leaves the result null, so preferences stay unchanged.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

public class LocationSenderTask extends AsyncTask<Location, Object, String>{

    private Context context;

    /** Creates a task which geocodes the Location passed on execution and sends the
     *  resulting address to the server as post parameters.
     * @param context context used for geocoding, preferences and resources
     */

    public LocationSenderTask(Context context){
        this.context = context;
    }
    @Override
    protected String doInBackground(Location... params) {
        // Stays null on every early exit: null input, no address, no token or an exception.
        String result = null;
        // Only the first Location is used; further arguments are ignored.
        if(params[0] == null){
            Log.d("GCMLocation", "Paramas are null");
        } else {
            String locality;
            String adminArea;
            String country;
            try {
                Log.d("GCMLocation", "Try for Geocoder");
                Geocoder geocoder = new Geocoder(context);
                double latitude = params[0].getLatitude();
                double longitude = params[0].getLongitude();
                // Asks for at most one address; the geocoder call blocks, which is why it runs
                // here rather than on the main thread.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses.isEmpty()) {
                    Log.d("GCMLocation", "Geocoder gives no Address");
                } else {
                    Address address = addresses.get(0);
                    // Missing parts are sent as n/a, so the server always receives all three
                    // fields.
                    locality = (address.getLocality() == null ? "n/a" : address.getLocality());
                    adminArea = (address.getAdminArea() == null ? "n/a" : address.getAdminArea());
                    country = (address.getCountryName() == null ? "n/a" : address.getCountryName());
                    Log.d("GCMLocation", "Geocoder Replies : " + locality + " "+ adminArea + " "+ country);
                    try {
                        Log.d("GCMLocation", "Try for Send Addresss");
                        SharedPreferences sharedPreferences = context.getSharedPreferences
                                (context.getString(R.string.gcm_shared_preference), Context.MODE_PRIVATE);
                        // An empty string means no token, both as the default here and as the
                        // value onRegistrationResult writes after a failed registration.
                        String gcmid = sharedPreferences.getString(context.getString(
                                R.string.gcm_registration_token), "");
                        if (gcmid.equals("")) {
                            Log.d("GCMLocation", "No Token");
                        } else {
                            // Each key and value is URL-encoded as UTF-8 and joined with = and &,
                            // so a locality of San Jose becomes locality=San+Jose.
                            String data = URLEncoder.encode("locality", "UTF-8") + "=" + URLEncoder.encode(locality, "UTF-8");
                            data += "&" + URLEncoder.encode("admin_area", "UTF-8") + "=" + URLEncoder.encode(adminArea, "UTF-8");
                            data += "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(country, "UTF-8");
                            data += "&" + URLEncoder.encode("gcmID", "UTF-8") + "=" +  URLEncoder.encode(gcmid, "UTF-8");
                            URL url = new URL(context.getString(R.string.gcm_location_registration_url));
                            URLConnection conn = url.openConnection();
                            // Enabling output makes the connection send the written body, which
                            // for an HTTP URL means a POST.
                            conn.setDoOutput(true);
                            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                            writer.write(data);
                            writer.flush();
                            writer.close();
                            // Opening the input stream waits for the server's response, and only
                            // its first line is kept as the result.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            result = reader.readLine();
                            reader.close();
                        }
                    } catch (Exception e){
                        Log.d("GCMLocation","Error in Sending to Server");
                        e.printStackTrace();
                    }
                }
            } catch (Exception e){
                // This outer catch covers geocoding failures; failures while sending are caught by
                // the inner one, so each logs its own message.
                Log.d("GCMLocation", "Exception Geocoder");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null result leaves the token untouched. Any reply other than Location Registered, ignoring
     * case, clears the stored token, so that the next connection registers again.
     */
    protected void onRegistrationResult(String result) {
        super.onPostExecute(result);
        // Null means nothing came back from the server, so the stored token is kept.
        if (result != null) {
            Log.d("GCMLocation", result);
            // The match ignores case, so any capitalisation of the confirmation counts as success
            // and leaves the token in place.
            if(result.equalsIgnoreCase("Location Registered")) {
            } else {
                // Not registered on the server, so clear the stored token.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.gcm_shared_preference), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // With the token emptied, later runs of this task stop at the No Token branch
                // until a new token is stored.
                editor.putString(context.getString(R.string.gcm_registration_token), "");
                // apply writes in the background, so this returns without waiting for the disk.
                editor.apply();
            }
        }
    }

    @Override
    protected void onPostExecute(String result){
        // Runs on the main thread with the value doInBackground returned.
        onRegistrationResult(result);
    }
}
