package in.bribenex.climeit;

/**
 * Opens the Google+ page, whose address is the about_google_plus_page string.
 */
class GooglePlusClickListener extends WebClickListener {

    GooglePlusClickListener(AboutUs aboutUs){
        super(aboutUs, R.string.about_google_plus_page);
    }
}
