package in.bribenex.climeit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebClickListener implements View.OnClickListener {

    AboutUs aboutUs;

    WebClickListener(AboutUs aboutUs){
        this.aboutUs = aboutUs;
    }

    /**
     * Opens the web page, whose address is the about_web_page string, for the user to view.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aboutUs.getString(R.string.about_web_page)));
        aboutUs.startActivity(intent);
    }
}
