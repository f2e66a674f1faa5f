package in.bribenex.climeit;

import android.content.DialogInterface;

/**
 * Dialog button that closes the panel's search before closing the dialog itself.
 */
class PanelDismissListener implements DialogInterface.OnClickListener {

    final WeatherPanel panel;

    PanelDismissListener(WeatherPanel panel){
        this.panel = panel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        panel.closeSearch();
        dialog.dismiss();
    }
}
