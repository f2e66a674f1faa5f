package in.bribenex.climeit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class TwitterClickListener implements View.OnClickListener {

    AboutUs aboutUs;

    TwitterClickListener(AboutUs aboutUs){
        this.aboutUs = aboutUs;
    }

    /**
     * Opens the Twitter page, whose address is the about_twitter_page string, for the user to view.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aboutUs.getString(R.string.about_twitter_page)));
        aboutUs.startActivity(intent);
    }
}
