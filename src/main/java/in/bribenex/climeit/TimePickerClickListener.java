/*
 * Dialog button that reads the chosen time from its TimePicker, schedules weather updates at that
 * hour and minute on the panel, closes the dialog and shows a confirmation toast.
 */
package in.bribenex.climeit;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.TimePicker;
import android.widget.Toast;

class TimePickerClickListener implements DialogInterface.OnClickListener {

    final WeatherPanel panel;
    private TimePicker timePicker;

    public TimePickerClickListener(WeatherPanel panel, TimePicker timePicker){
        this.panel = panel;
        this.timePicker = timePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        int hour, minute;
        // getHour and getMinute exist from API 23; older versions use the deprecated
        // getCurrentHour and getCurrentMinute.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }
        else{
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }

        panel.scheduleWeatherUpdates(hour, minute);

        dialog.dismiss();

        Toast.makeText(panel.context, "Awesome! Weather Updates Enabled !!!", Toast.LENGTH_LONG).show();


    }
}
