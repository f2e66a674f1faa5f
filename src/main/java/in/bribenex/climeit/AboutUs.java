/*
 * Shows the about screen. Three social buttons each get their own click listener, a text view
 * shows a coloured HTML label and reacts to both touch and click, and a web view renders the
 * about_us string as HTML. Back and the toolbar home item both finish the activity.
 */
package in.bribenex.climeit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutUs extends AppCompatActivity {
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton googlePlusButton;
    private TextView webAddressView;
    private WebView aboutWebView;

    @Override
    public void onBackPressed()
    {
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        facebookButton = (ImageButton) findViewById(R.id.fbButton);
        facebookButton.setOnClickListener(new AboutUsClickListener(this));

        twitterButton = (ImageButton) findViewById(R.id.twButton);
        twitterButton.setOnClickListener(new TwitterClickListener(this));

        googlePlusButton = (ImageButton) findViewById(R.id.gButton);
        googlePlusButton.setOnClickListener(new GooglePlusClickListener(this));

        webAddressView = (TextView) findViewById(R.id.webAddress);
        // Each font tag switches between two hex colours for the next group of letters;
        // Html.fromHtml turns the markup into styled text.
        String localInfo = "<font color=#1474BF>T<font color=#FFBA00>wo<font color=#1474BF>M<font color=#FFBA00>en.<font color=#1474BF>in";
        webAddressView.setText(Html.fromHtml(localInfo));
        // Both listeners stay attached; the touch listener runs first for each touch, and the
        // click listener fires only if the touch is not consumed.
        webAddressView.setOnTouchListener(new ScaleTouchListener(this));
        webAddressView.setOnClickListener(new WebClickListener(this));

        aboutWebView = (WebView) findViewById(R.id.aboutInfo);
        aboutWebView.loadData(getString(R.string.about_us),"text/html",null);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Only the home item is handled here; every other item falls through to the
            // superclass.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
