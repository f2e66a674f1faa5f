package in.bribenex.climeit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GooglePlusClickListener implements View.OnClickListener {

    AboutUs aboutUs;

    GooglePlusClickListener(AboutUs aboutUs){
        this.aboutUs = aboutUs;
    }

    /**
     * Opens the Google+ page, whose address is the about_google_plus_page string, for the user to view.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aboutUs.getString(R.string.about_google_plus_page)));
        aboutUs.startActivity(intent);
    }
}
