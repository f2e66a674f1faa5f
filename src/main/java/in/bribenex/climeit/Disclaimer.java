/*
 * Shows the terms of service from a string resource in a web view. The accept and reject buttons
 * share DisclaimerClickListener and are told apart by the boolean passed to it.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Button;

public class Disclaimer extends AppCompatActivity {

    private WebView termsWebView;
    private Button acceptButton;
    private Button rejectButton;
    Context baseContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        baseContext = getBaseContext();
        termsWebView = (WebView) findViewById(R.id.disclaimer_web_view);
        termsWebView.loadData(getString(R.string.terms_of_service),"text/html",null);

        acceptButton = (Button) findViewById(R.id.disclaimer_accept);
        // The boolean marks accept (true) versus reject (false) for the shared listener class.
        acceptButton.setOnClickListener(new DisclaimerClickListener(this, true));

        rejectButton = (Button) findViewById(R.id.disclaimer_reject);
        rejectButton.setOnClickListener(new DisclaimerClickListener(this, false));
    }
}
