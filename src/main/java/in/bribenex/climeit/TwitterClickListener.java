package in.bribenex.climeit;

/**
 * Opens the Twitter page, whose address is the about_twitter_page string.
 */
class TwitterClickListener extends WebClickListener {

    TwitterClickListener(AboutUs aboutUs){
        super(aboutUs, R.string.about_twitter_page);
    }
}
