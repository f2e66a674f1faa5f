/*
 * Handles a disclaimer button. When built with accepted true, it saves true under the disclaimer
 * preference key and starts WeatherPanel. In every case it then finishes the Disclaimer activity,
 * so a listener built with false just closes the screen and saves nothing.
 */
package in.bribenex.climeit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class DisclaimerClickListener implements View.OnClickListener {
    final Disclaimer activity;
    private boolean accepted;

    public DisclaimerClickListener(Disclaimer activity, boolean accepted) {
        this.activity = activity;
        this.accepted = accepted;
    }

    @Override
    public void onClick(View view) {
        if(accepted) {
            // The preference is written with apply before WeatherPanel starts, so later reads of
            // the default preferences in this process already see true.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.baseContext).edit();
            editor.putBoolean(activity.getString(R.string.preference_disclaimer), accepted);
            editor.apply();
            Intent intent = new Intent(activity.baseContext, WeatherPanel.class);
            activity.startActivity(intent);

        }
        activity.finish();
    }
}
