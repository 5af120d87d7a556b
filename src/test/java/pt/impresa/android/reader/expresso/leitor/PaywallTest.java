/*
 * Drives the reader to a locked page and checks the paywall's login and buy buttons, account
 * creation, the payment form and what each payment answer leads to. A successful payment brings a
 * dialog, a purchase analytics hit and the page content loaded with the reader's token. A refused
 * payment brings a toast and leaves the form open. The helpers openLockedPage, waitForPaywall,
 * waitForContent and currentPage all read the current reader page's ViewSwitcher, where child 1 is
 * the paywall and child 0 is the content. setPayment switches the payment endpoint between paid
 * and unpaid answers, and tearDown puts it back to unpaid after each test.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.ActivityAuth;
import pt.impresa.android.reader.expresso.auth.ActivityAuthCreateAccount;
import pt.impresa.android.reader.expresso.auth.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.AppHost.navigate;

/**
 * The paywall on a locked reader page, its login and buy buttons and the payment form.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /** A page of the 2024-01-13 issue that only entitled readers may read. */
    private static final String LOCKED_PAGE = "/expresso/2024-01-13/primeiro/destaques/entrevista";

    /**
     * JUnit makes a new instance for each test method, so every test gets its own host and shares
     * no launched screens with other tests.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs after every test, failed ones included, so a test that switched payments to succeed
     * cannot leave that answer for the next test, which expects unpaid.
     */
    @After
    public void tearDown() throws Exception {
        setPayment(false);
    }

    @Test
    public void lockedPageLogsInAndBuysThenOpens() throws Exception {
        LeitorPaywallView paywall = openLockedPage();
        // While logged out, the paywall offers both the Entrar and voucher buttons.
        Button entrar = (Button) paywall.findViewById(R.id.buttonEntrar);
        assertEquals(View.VISIBLE, entrar.getVisibility());
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.buttonVoucher).getVisibility());
        List<String> buy = new ArrayList<>();
        // Each child of pricesContainer is one price row with its own buttonBuy. The labels are
        // read in child order, so the expected list is also the row order: index 0 is the 6.99 row
        // that is bought below.
        ViewGroup prices = (ViewGroup) paywall.findViewById(R.id.pricesContainer);
        for (int i = 0; i < prices.getChildCount(); i++) {
            buy.add(((Button) prices.getChildAt(i).findViewById(R.id.buttonBuy)).getText().toString());
        }
        assertEquals(List.of("COMPRAR 6.99€", "COMPRAR 69.99€"), buy);

        // Entrar → create an account → back on the page, now logged in.
        entrar.performClick();
        // The auth screen starts asynchronously, so the test waits until it is current before
        // clicking on it.
        host.run(2000, () -> host.current() instanceof ActivityAuth);
        host.current().findViewById(R.id.buttonCreateAccount).performClick();
        host.run(2000, () -> host.current() instanceof ActivityAuthCreateAccount);
        String email = Accounts.newEmail();
        Accounts.submit(host.current(), email, "secret", R.id.buttonCreateAccount);
        // Submitting the new account returns to the reader. The paywall is looked up again, and
        // buttonEntrar is now GONE because the user is logged in.
        paywall = waitForPaywall();
        assertEquals(View.GONE, paywall.findViewById(R.id.buttonEntrar).getVisibility());

        // Buying row 0 opens the payment form, which is prefilled with the email just used to log
        // in.
        ActivityPaywall form = buy(paywall, 0);
        assertEquals(email, ((EditText) form.findViewById(R.id.textEmail)).getText().toString());
        ((EditText) form.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.cardCVV)).setText("123");
        // Payments are switched to succeed only here, so nothing earlier depends on a paid answer.
        setPayment(true);
        form.findViewById(R.id.buttonPay).performClick();
        // getLatestDialog stays null until some dialog has been shown, so this waits for the
        // success dialog.
        host.run(10000, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pagamento efetuado com sucesso.",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The last analytics hit matched with "Ecommerce" is the purchase. Its product id and its
        // revenue "&tr" of 6.99 match row 0.
        Map<String, String> purchase = lastHit(null, "Ecommerce", null);
        assertEquals("purchase", purchase.get("&pa"));
        assertEquals("expresso-1m", purchase.get("&pr1id"));
        assertEquals("6.99", purchase.get("&tr"));

        // Confirming the dialog finishes the form. The reader then loads the page through the
        // render endpoint, with the token stored at login as the imp_reader_token query.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://reader.newsbrand.example/api/v2/render" + LOCKED_PAGE + "?imp_reader_token="
                + SharedPreferencesUtils.readString(form, R.string.imp_token), waitForContent());
        assertTrue(form.isFinishing());
    }

    @Test
    public void paymentFormRefusesEmptyFieldsAndShowsAnUnpaidPayment() throws Exception {
        Accounts.signUp(host);
        ActivityPaywall form = buy(openLockedPage(), 1);
        EditText card = (EditText) form.findViewById(R.id.cardNumber);
        EditText cvv = (EditText) form.findViewById(R.id.cardCVV);
        EditText email = (EditText) form.findViewById(R.id.textEmail);
        View pay = form.findViewById(R.id.buttonPay);

        // The card and CVV are empty and the email is blank. One click marks all three fields, not
        // just the first bad one. The pay button stays visible and no toast appears, so nothing
        // was sent.
        email.setText(" ");
        pay.performClick();
        // With a null condition, host.run just lets 500 ms pass.
        host.run(500, null);
        assertEquals("Número de cartão inválido", card.getError().toString());
        assertEquals("CVV inválido", cvv.getError().toString());
        assertEquals("Email inválido", email.getError().toString());
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Answered unpaid: the stand-in redirects to the error location.
        email.setText(SharedPreferencesUtils.readString(form, R.string.imp_username));
        card.setText("4111111111111111");
        cvv.setText("123");
        pay.performClick();
        host.run(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro a processar a compra. Tente de novo mais tarde.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertTrue(host.current() == form && !form.isFinishing());
        assertNull(lastHit(null, "Ecommerce", null));
    }

    @Test
    public void buyingLoggedOutAsksForLoginFirst() throws Exception {
        LeitorPaywallView paywall = openLockedPage();
        ViewGroup prices = (ViewGroup) paywall.findViewById(R.id.pricesContainer);
        prices.getChildAt(0).findViewById(R.id.buttonBuy).performClick();
        host.run(2000, () -> host.current() instanceof ActivityAuth);
        assertTrue(host.current() instanceof ActivityAuth);
        // A logged-out buy passes a "navigate" bundle to the auth screen. It names the reader as
        // the source and carries the locked page as targetPageUri, which is where the login should
        // lead back.
        Bundle navigate = host.current().getIntent().getBundleExtra("navigate");
        assertEquals(ActivityReader.class.getName(), navigate.getString("source"));
        assertEquals(LOCKED_PAGE, navigate.getBundle("extra").getString("targetPageUri"));
    }

    @Test
    public void paymentFormOutlivesRecreationAndReportsAPaymentAnsweredWhileAway() throws Exception {
        Accounts.signUp(host);
        ActivityPaywall opened = buy(openLockedPage(), 1);
        String price = ((TextView) opened.findViewById(R.id.price)).getText().toString();
        // A separate controller is built from the opened form's intent so the test can drive its
        // lifecycle. The price is read before recreate() and compared afterwards, so it must
        // survive recreation.
        ActivityController<ActivityPaywall> controller = Robolectric.buildActivity(ActivityPaywall.class, opened.getIntent()).setup();
        // The user turns the device: the system recreates the form.
        controller.recreate();
        // After recreate() the controller holds a new activity instance, so the views are read
        // from this one.
        ActivityPaywall form = controller.get();
        assertEquals(price, ((TextView) form.findViewById(R.id.price)).getText().toString());

        ((EditText) form.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.cardCVV)).setText("123");
        form.findViewById(R.id.buttonPay).performClick();
        // The user leaves the app while the payment is under way, then comes back.
        controller.pause().stop();
        host.run(3000, null);
        controller.start().resume();
        host.run(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro a processar a compra. Tente de novo mais tarde.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.loadingContainer).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.buttonPay).getVisibility());
    }

    /** Opens the reader on the locked page, as the summary does, and returns its paywall. */
    private LeitorPaywallView openLockedPage() throws Exception {
        // These are the extras that name the reader's domain and the page to open.
        Bundle extra = new Bundle();
        extra.putString("domain", "expresso");
        extra.putString("targetPageUri", LOCKED_PAGE);
        host.launch(navigate(ActivityReader.class, extra));
        return waitForPaywall();
    }

    /** Waits until the current screen is a reader whose current page shows the paywall. */
    private LeitorPaywallView waitForPaywall() throws Exception {
        // currentPage() is null until the pager, its adapter and the page fragment's view all
        // exist. The assert repeats the check because host.run may reach its limit without
        // failing.
        host.run(10000, () -> currentPage() != null && currentPage().getDisplayedChild() == 1);
        assertTrue("no paywall on " + host.current(), currentPage() != null && currentPage().getDisplayedChild() == 1);
        return (LeitorPaywallView) currentPage().getCurrentView();
    }

    /** Waits until the current screen is a reader whose current page loads its content; returns its address. */
    private String waitForContent() throws Exception {
        // This is a one-element array because the lambda may only capture effectively final
        // locals. It keeps the last address seen for returning.
        final String[] url = new String[1];
        host.run(10000, () -> {
            ViewSwitcher page = currentPage();
            // getLastLoadedUrl stays null until the content's web view has loaded something, and a
            // page showing the paywall (child 1) also counts as not ready.
            url[0] = page == null || page.getDisplayedChild() != 0 ? null
                    : shadowOf((WebView) page.getCurrentView().findViewById(R.id.htmlContent)).getLastLoadedUrl();
            return url[0] != null;
        });
        assertNotNull("no page content on " + host.current(), url[0]);
        return url[0];
    }

    /** The switcher (content or paywall) of the reader's current page, or null before it is there. */
    private ViewSwitcher currentPage() {
        ViewPager pager = host.current() instanceof ActivityReader
                ? (ViewPager) host.current().findViewById(R.id.pager) : null;
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        // instantiateItem is called for the pager's current position to reach that page's
        // fragment. Its view is null until the fragment has been created.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView() == null ? null : (ViewSwitcher) page.getView().findViewById(R.id.switcher);
    }

    /**
     * price is the child index in pricesContainer, so 0 is the first row. Returns the payment form
     * once it is the current screen.
     */
    private ActivityPaywall buy(LeitorPaywallView paywall, int price) throws Exception {
        ViewGroup prices = (ViewGroup) paywall.findViewById(R.id.pricesContainer);
        prices.getChildAt(price).findViewById(R.id.buttonBuy).performClick();
        host.run(2000, () -> host.current() instanceof ActivityPaywall);
        return (ActivityPaywall) host.current();
    }

    /** The stand-in answers payments unpaid unless this sets otherwise. */
    static void setPayment(boolean succeed) throws Exception {
        // Any status other than 204 fails the calling test, tearDown included.
        assertEquals(204, AppHost.send("POST", "http://127.0.0.1/_test/payment?succeed=" + succeed));
    }
}
