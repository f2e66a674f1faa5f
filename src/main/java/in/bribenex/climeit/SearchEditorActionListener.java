/*
 * When the keyboard's search action fires, reads the typed text and asks the panel for that
 * place's weather, then toggles the soft keyboard.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    WeatherPanel panel;

    SearchEditorActionListener(WeatherPanel panel){
        this.panel = panel;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            String query = panel.searchInput.getText().toString();
            panel.updateCurrentWeatherForPlace(query, true);
            InputMethodManager mgr = (InputMethodManager) panel.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's visibility, so it hides a keyboard that is
            // currently showing.
            mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // applies.
        return false;
    }
}
