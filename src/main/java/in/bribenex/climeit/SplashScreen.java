/*
 * Shows a splash layout and, after 750 ms, runs SplashScreenRunnable. openNextScreen goes to
 * WeatherPanel if the disclaimer was accepted and to Disclaimer otherwise, then finishes the
 * splash activity.
 */
package in.bribenex.climeit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

public class SplashScreen extends Activity {

    private Context appContext;

    private boolean isDisclaimerAccepted(){
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(getString(R.string.preference_disclaimer),false);
    }

    final void openNextScreen(){
        // The disclaimer preference defaults to false, so on a first launch the user sees
        // Disclaimer.
        if(isDisclaimerAccepted()) startActivity(new Intent(appContext,WeatherPanel.class));
        else {
            startActivity(new Intent(appContext,Disclaimer.class));
        }
        // finish() removes the splash from the back stack, so pressing Back does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // appContext must be set before the delayed runnable runs, because isDisclaimerAccepted
        // reads preferences through it.
        appContext = getBaseContext();
        (new Handler()).postDelayed(new SplashScreenRunnable(SplashScreen.this),750);

    }
}
