package in.bribenex.climeit;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Opens the Facebook page, whose address is the about_facebook_page string, for the user to view.
 * An AsyncTask runs only once, so each click executes a new one.
 */
class AboutUsTask extends AsyncTask<Void, Void, Intent> {

    AboutUs aboutUs;

    AboutUsTask(AboutUs aboutUs){
        this.aboutUs = aboutUs;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(aboutUs.getString(R.string.about_facebook_page)));
    }

    /**
     * The page is opened back on the UI thread.
     */
    @Override
    protected void onPostExecute(Intent intent) {
        aboutUs.startActivity(intent);
    }
}
