/*
 * Hosts the payment screen. onCreate reads the domain, the target page uri and an IDPPrice from
 * the launching intent. It then sets up a toolbar with a back arrow and shows a FragmentPaywall
 * built from those three values. The toolbar's up button is mapped to the back action.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brilevel.android.ui.FragmentNavigator;

import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;

public class ActivityPaywall extends ExpressoActivity {

    private String domain;
    private String targetPageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader_general);

        // The extras are nested: the intent's extras hold a "navigate" bundle, which holds an
        // "extra" bundle with the values. All three levels must be present, since each one is read
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        Bundle argument = bundle.getBundle("navigate");
        Bundle extra = argument.getBundle("extra");

        domain = extra.getString("domain");
        targetPageUri = extra.getString("targetPageUri");

        // The price arrives as a Parcelable and is passed to the fragment as it is.
        IDPPrice price = extra.getParcelable("price");

        ILog.d("paywall", "domain=" + domain + ", targetPageUri=" + targetPageUri);

        ExpressoActionBar
                .builder(this)
                .withToolbar((Toolbar) findViewById(R.id.toolbar))
                .withTitle("Pagamento")
                .withTypeface(Typeface.DEFAULT)
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());

        FragmentNavigator fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.container);
        fragmentNavigator.execute(FragmentPaywall.newInstance(price, domain, targetPageUri), false);

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_reader_paywall));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int itemId = item.getItemId();
        // Up is treated as back instead of navigating to a parent activity; every other item falls
        // through to the base class.
        if (itemId == android.R.id.home) {
            onBackPressed();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
