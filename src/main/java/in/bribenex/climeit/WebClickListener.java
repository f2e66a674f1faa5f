package in.bribenex.climeit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebClickListener implements View.OnClickListener {

    AboutUs aboutUs;
    private int pageAddress;

    WebClickListener(AboutUs aboutUs){
        this(aboutUs, R.string.about_web_page);
    }

    WebClickListener(AboutUs aboutUs, int pageAddress){
        this.aboutUs = aboutUs;
        this.pageAddress = pageAddress;
    }

    /**
     * Opens the page, whose address is the given string (about_web_page here), for the user to
     * view.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aboutUs.getString(pageAddress)));
        aboutUs.startActivity(intent);
    }
}
