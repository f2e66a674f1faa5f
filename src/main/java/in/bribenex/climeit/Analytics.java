/*
 * Application subclass that hands out one shared analytics Tracker, created lazily from the
 * google_analytics XML config.
 */
package in.bribenex.climeit;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Analytics extends Application {
    private Tracker tracker;

    /**
     * synchronized stops two threads from each creating a tracker.
     */
    public synchronized Tracker getTracker(){
        if(tracker == null){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.google_analytics);
        }
        return tracker;
    }
}
