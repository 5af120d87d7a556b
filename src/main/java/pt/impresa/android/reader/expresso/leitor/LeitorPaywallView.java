/*
 * Fills a paywall screen for one reader page with the page's cover, a sign-in button, a voucher
 * button and one purchase row per usable price. All the work happens in bind, which finds child
 * views by id inside this ScrollView, so the paywall layout must already be inflated into it
 * before bind runs. Every button passes the same two extras: the page's publication as "domain"
 * and its absolute URI as "targetPageUri". The buy buttons also pass the chosen price. Each bind
 * call appends price rows and removes none.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.ActivityAuth;
import pt.impresa.android.reader.expresso.leitor.model.IdpIssueSummaryModel;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;
import pt.impresa.android.reader.expresso.leitor.summary.FragmentCover;
import pt.impresa.android.reader.expresso.voucher.ActivityVoucherOcr;

public class LeitorPaywallView extends ScrollView {

    public LeitorPaywallView(Context context) {
        super(context);
    }

    public LeitorPaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeitorPaywallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(FragmentManager fragmentManager, final IDPPage targetPage, List<IDPPrice> prices) {

        // The cover model is derived from the target page itself and drawn into this view through
        // FragmentCover.
        IdpIssueSummaryModel.CoverModel cover = IdpIssueSummaryModel.CoverModel.from(targetPage);
        FragmentCover fragmentCover = new FragmentCover(getContext());
        fragmentCover.bind(this, cover, true);

        // we have a button to access the authentication.
        Button buttonEntrar = (Button)findViewById(R.id.buttonEntrar);
        buttonEntrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle extra = new Bundle();
                extra.putString("domain", targetPage.getPublication());
                extra.putString("targetPageUri", targetPage.getAbsoluteUri().toString());

                new ActivityNavigator(getContext(), getContext().getClass(), ActivityAuth.class)
                    .setAutoNavigateBack(true)
                    .setExtra(extra)
                    .execute();
            }
        });

        // if we're already logged in, hide the "entrar" button.
        String token = SharedPreferencesUtils.readString(getContext(), R.string.imp_token);
        // A token that is null, empty or only whitespace counts as signed out and leaves the
        // sign-in button visible.
        if (token != null && !token.trim().isEmpty()) {
            buttonEntrar.setVisibility(GONE);
        }

        // and voucher button
        Button buttonVoucher = (Button)findViewById(R.id.buttonVoucher);
        buttonVoucher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle extra = new Bundle();
                extra.putString("domain", targetPage.getPublication());
                extra.putString("targetPageUri", targetPage.getAbsoluteUri().toString());

                new ActivityNavigator(getContext(), ActivityReader.class, ActivityVoucherOcr.class)
                        .setAutoNavigateBack(true)
                        .setExtra(extra)
                        .execute();
            }
        });

        // bind all prices.
        if (prices == null || prices.isEmpty()) {
            // Without prices the screen keeps only the cover and the two buttons, and the price
            // container is never looked up.
            return;
        }

        ViewGroup pricesContainer = (ViewGroup)findViewById(R.id.pricesContainer);

        for (final IDPPrice price : prices) {
            // Prices with a null or blank id are skipped, so a list made only of such entries adds
            // no rows at all.
            if (price.getId() == null || price.getId().trim().isEmpty()) {
                continue;
            }

            // Each usable price gets its own row inflated from the price layout. The row is added
            // to the container only after its label, button and optional lead are set.
            View viewPrice = inflate(getContext(), R.layout.frag_leitor_paywall_price, null);

            PriceTools priceTools = PriceTools.with(price);

            TextView priceSpan = (TextView)viewPrice.findViewById(R.id.priceSpan);
            priceSpan.setText(priceTools.buildPriceSpan());

            Button buttonBuy = (Button)viewPrice.findViewById(R.id.buttonBuy);
            // PriceTools appends the currency symbol to the amount, so a price of 4.99 in EUR
            // gives a label like "COMPRAR 4.99€". The exact symbol comes from the default locale.
            buttonBuy.setText("COMPRAR " + priceTools.buildPriceValue());
            buttonBuy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Bundle extra = new Bundle();
                    extra.putString("domain", targetPage.getPublication());
                    extra.putString("targetPageUri", targetPage.getAbsoluteUri().toString());
                    extra.putParcelable("price", price);

                    // if we're not authenticated, trigger authentication.
                    String authToken = SharedPreferencesUtils.readString(getContext(), R.string.imp_token);
                    // The token is read again at click time. Here only a null token sends the user
                    // to authentication first, with the price among the extras. Any stored value
                    // opens ActivityPaywall with the same extras.
                    if (authToken == null) {
                        new ActivityNavigator(getContext(), ActivityReader.class, ActivityAuth.class)
                                .setExtra(extra)
                                .setAutoNavigateBack(true)
                                .execute();
                    }

                    // otherwise show the price activity.
                    else {
                        new ActivityNavigator(getContext(), ActivityPaywall.class)
                                .setExtra(extra)
                                .execute();
                    }
                }
            });

            // if we have any lead statement, add stuff.
            if (price.getLead() != null && !price.getLead().trim().isEmpty()) {
                // An optional lead adds one description row inside this price's row. With no lead,
                // the descriptions area stays as the layout defines it.
                ViewGroup priceDescriptions = (ViewGroup) viewPrice.findViewById(R.id.priceDescriptions);

                View descriptionView = inflate(getContext(), R.layout.frag_leitor_paywall_price_description, null);
                TextView lead = (TextView)descriptionView.findViewById(R.id.description);
                lead.setText(price.getLead());

                priceDescriptions.addView(descriptionView);
            }

            // add this view.
            pricesContainer.addView(viewPrice);
        }

    }

}
