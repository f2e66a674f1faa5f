/*
 * Shows the terms of service by loading an HTML string resource into a WebView.
 */
package in.bribenex.climeit;

import android.os.Bundle;
import android.webkit.WebView;

public class TermsAndConditions extends android.support.v7.app.AppCompatActivity {

    private WebView termsWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        termsWebView=(WebView)findViewById(R.id.disclaimWebView);
        String termsData=getString(R.string.terms_of_service);
        // The string resource is passed as inline HTML; the null encoding lets WebView use its
        // default.
        termsWebView.loadData(termsData,"text/html",null);

    }

}
