/*
 * Background service that gets a GCM registration token and reports it to a server. Each intent
 * runs registerGcm, which puts a token for the configured sender id into the registrationToken
 * field and then calls sendRegistrationTokenToServer. That method posts the token with today's
 * date and saves it to private preferences only when the server replies with success. Failures are
 * printed, and the intent finishes without retrying.
 */
package in.bribenex.climeit;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMIntentService extends IntentService {
    private final String logTag = "GCM Intent Service";
    private String registrationToken;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * getToken blocks on the network, which the IntentService worker thread allows; an IOException
     * skips the server call entirely.
     */
    private void registerGcm(){
        Log.d(logTag, "Function registerGCM() called");
        InstanceID instanceID = InstanceID.getInstance(getBaseContext());
        try {
            registrationToken = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            Log.d(logTag, "Token Generated");
            sendRegistrationTokenToServer();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty token is not stored, so a blank value never overwrites an earlier saved token.
     */
    private void storeRegistrationToken(String token) {
        if(!token.equals("")) {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.gcm_shared_preference), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(getString(R.string.gcm_registration_token), token);
            editor.apply();
        }
    }

    /**
     * The body is URL-encoded pairs, date and gcmID, with the date formatted yyyy-MM-dd in the
     * default time zone; setDoOutput makes the connection send it as a POST.
     */
    private void sendRegistrationTokenToServer(){
        Log.d(logTag, "Function sendRegistrationTokenToServer() called");
        Date today = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormatter.format(today);
        try {
            String data = URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(date, "UTF-8");
            data += "&" + URLEncoder.encode("gcmID", "UTF-8") + "=" + URLEncoder.encode(registrationToken, "UTF-8");
            URL url = new URL(getString(R.string.gcm_registration_url));
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(data);
            osw.flush();
            osw.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Get the server response

            String output = reader.readLine();

            reader.close();

            // Only the first response line is compared; any other reply is logged and the token is
            // not stored.
            if(output.equals("Record Created") || output.equals("Record Updated")){
                Log.d(logTag, "Record created successfully on the Server");
                storeRegistrationToken(registrationToken);
            }
            else{
                Log.d(logTag, output);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGcm();
    }


}
