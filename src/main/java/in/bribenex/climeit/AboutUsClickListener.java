/*
 * Starts a new AboutUsTask for the held AboutUs screen each time the bound view is clicked.
 */
package in.bribenex.climeit;

import android.view.View;

class AboutUsClickListener implements View.OnClickListener {

    AboutUs aboutUs;

    AboutUsClickListener(AboutUs aboutUs){
        this.aboutUs = aboutUs;
    }

    @Override
    public void onClick(View v) {
        AboutUsTask openFacebookPage = new AboutUsTask(aboutUs);
        openFacebookPage.execute();
    }
}
