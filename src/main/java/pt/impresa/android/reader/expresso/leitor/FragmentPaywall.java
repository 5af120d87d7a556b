/*
 * Collects card and contact details to buy one subscription price, sends them through
 * PaywallService and reads the outcome from the response's Location header. onCreate takes the
 * price, domain and target page from the arguments, and onCreateView builds the form. The contact
 * fields are prefilled from stored preferences, and the pay button is enabled, only when a
 * non-blank token is stored. pay validates the form and runs the request off the main thread.
 * onPayment then either shows a success dialog that opens the reader and reports a purchase to
 * analytics, or restores the button with an error toast.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Calendar;
import java.util.UUID;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;
import pt.impresa.android.reader.expresso.leitor.request.model.paywall.PaymentPayload;
import pt.impresa.android.service.PaywallService;

import retrofit.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentPaywall extends Fragment {

  /**
   * price must be non-null, because onCreateView and buildPayload read from it without checking.
   * All three travel in the arguments, so a fragment the system recreates has them too.
   */
  public static FragmentPaywall newInstance(IDPPrice price, String domain, String targetPageUri) {
    FragmentPaywall frag = new FragmentPaywall();
    Bundle arguments = new Bundle();
    arguments.putParcelable("price", price);
    arguments.putString("domain", domain);
    arguments.putString("targetPageUri", targetPageUri);
    frag.setArguments(arguments);
    return frag;
  }

  /**
   * Both are sent in the payload as callbacks. onPayment counts a payment as successful only when
   * the Location header equals CALLBACK_SUCCESS, ignoring case, so CALLBACK_ERROR, any other value
   * or a missing header all take the failure branch.
   */
  private static final String CALLBACK_SUCCESS = "app://paywall.success";
  private static final String CALLBACK_ERROR = "app://paywall.error";

  /**
   * getPaymentMethod maps the spinner labels "Visa" and "Mastercard" onto these upper-case values
   * by a case-insensitive match.
   */
  private static final String VISA = "VISA";
  private static final String MASTERCARD = "MASTERCARD";

  /**
   * Order matters: getMonth turns the position i of the selected name into month number i + 1, so
   * reordering the array changes the expiry month that is sent.
   */
  private final String[] MONTHS = new String[] {
      "Janeiro",
      "Fevereiro",
      "Março",
      "Abril",
      "Maio",
      "Junho",
      "Julho",
      "Agosto",
      "Setembro",
      "Outubro",
      "Novembro",
      "Dezembro"
  };

  private IDPPrice price;
  private String domain;
  private String targetPageUri;

  private Spinner paymentMethod;
  private EditText cardNumber;
  private Spinner cardExpiryMonth;
  private Spinner cardExpiryYear;
  private EditText cardCVV;
  private EditText textName;
  private EditText textEmail;
  private EditText textTelefone;
  private Button buttonPay;

  /**
   * The loading container and buttonPay are toggled as a pair, showing one while a request runs
   * and the other once it ends or validation fails.
   */
  private View loadingContainer;
  private PaywallService servicePaywall;
  /**
   * Kept so onDestroyView can cancel a payment request that is still running.
   */
  private Subscription paySubscription;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    price = getArguments().getParcelable("price");
    domain = getArguments().getString("domain");
    targetPageUri = getArguments().getString("targetPageUri");
    // The service is created once per fragment instance and reused by every pay call.
    servicePaywall = new PaywallService(getActivity());
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_leitor_paywall_pay, container, false);

    loadingContainer = view.findViewById(R.id.loadingContainer);

    TextView lead = (TextView) view.findViewById(R.id.lead);
    lead.setText(price.getLead());

    PriceTools priceTools = PriceTools.with(price);
    TextView priceSpan = (TextView) view.findViewById(R.id.priceSpan);
    priceSpan.setText(priceTools.buildPriceSpan());
    TextView priceValue = (TextView) view.findViewById(R.id.price);
    priceValue.setText(priceTools.buildPriceValue());

    FrameLayout personalInfoContainer = (FrameLayout) view.findViewById(R.id.personalInfoContainer);
    // The same stored-token check decides whether the contact fields exist at all and, further
    // down, whether the pay button is enabled.
    String token = SharedPreferencesUtils.readString(getActivity(), R.string.imp_token);
    if (token != null && !token.trim().isEmpty()) {
      // With attachToRoot true, the inflated form is added to personalInfoContainer. When there is
      // no token, textName, textEmail and textTelefone stay null, and validatePayment and
      // buildPayload both test for that.
      View userinfo = inflater.inflate(R.layout.frag_userinfo, personalInfoContainer, true);
      textName = (EditText) userinfo.findViewById(R.id.textName);
      textName.setText(SharedPreferencesUtils.readString(getActivity(), R.string.imp_name));
      textEmail = (EditText) userinfo.findViewById(R.id.textEmail);
      textEmail.setText(SharedPreferencesUtils.readString(getActivity(), R.string.imp_username));
      textTelefone = (EditText) userinfo.findViewById(R.id.textTelefone);
    }

    paymentMethod = (Spinner) view.findViewById(R.id.paymentMethod);
    ArrayAdapter<String> paymentMethodAdapter
        = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new String[] {"Visa", "Mastercard"});
    paymentMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    paymentMethod.setAdapter(paymentMethodAdapter);

    cardNumber = (EditText) view.findViewById(R.id.cardNumber);
    cardCVV = (EditText) view.findViewById(R.id.cardCVV);
    cardExpiryMonth = (Spinner) view.findViewById(R.id.cardExpiryMonth);
    ArrayAdapter<String> monthAdapter
        = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, MONTHS);
    monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    cardExpiryMonth.setAdapter(monthAdapter);
    // The expiry year spinner offers five consecutive years starting with the current one; getYear
    // sends the chosen year's text unchanged.
    Integer[] years = new Integer[5];
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    for (int i = 0 ; i < 5 ; i++) {
      years[i] = currentYear + i;
    }
    cardExpiryYear = (Spinner) view.findViewById(R.id.cardExpiryYear);
    ArrayAdapter<Integer> yearAdapter
        = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, years);
    yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    cardExpiryYear.setAdapter(yearAdapter);


    buttonPay = (Button) view.findViewById(R.id.buttonPay);
    buttonPay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        pay();
      }
    });
    buttonPay.setEnabled(token != null && !token.trim().isEmpty());
    return view;
  }

  /**
   * Unsubscribing stops onNext and onError from touching views once they are gone. A payment
   * answered while the screen is paused or stopped is still shown.
   */
  @Override public void onDestroyView() {
    if (paySubscription != null && !paySubscription.isUnsubscribed()) {
      paySubscription.unsubscribe();
    }
    super.onDestroyView();
  }

  /**
   * Only checks that the card number, CVV and email are non-blank, and it keeps going after a
   * failure so that every bad field gets its error at once. When the contact form was never
   * inflated, textEmail is null and the email error is set on the pay button instead.
   */
  private boolean validatePayment() {
    boolean validated = true;

    String cardNumber = this.cardNumber.getText().toString();
    if (cardNumber.trim().isEmpty()) {
      this.cardNumber.setError("Número de cartão inválido");
      validated = false;
    }

    String cvv = cardCVV.getText().toString();
    if (cvv.trim().isEmpty()) {
      cardCVV.setError("CVV inválido");
      validated = false;
    }

    if (textEmail == null) {
      buttonPay.setError("Email inválido");
      validated = false;
    } else {
      String email = textEmail.getText().toString();
      if (email.trim().isEmpty()) {
        textEmail.setError("Email inválido");
        validated = false;
      }
    }

    return validated;
  }

  private void pay() {
    // Loading is shown before validation and undone straight away if validation fails, so the
    // button is back for another try.
    loadingContainer.setVisibility(View.VISIBLE);
    buttonPay.setVisibility(View.GONE);

    if (!validatePayment()) {
      loadingContainer.setVisibility(View.GONE);
      buttonPay.setVisibility(View.VISIBLE);
    } else {
      // buildPayload runs here on the calling thread, because it reads the views. The request
      // itself runs on the io scheduler, and results come back on the main thread so the handlers
      // can change views.
      paySubscription = servicePaywall.pay(buildPayload())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new BaseObserver<Response<String>>() {
            @Override public void onError(Throwable e) {
              loadingContainer.setVisibility(View.GONE);
              buttonPay.setVisibility(View.VISIBLE);
              Toast.makeText(getActivity(), "Erro a processar a compra. Tente de novo mais tarde.", Toast.LENGTH_SHORT).show();
              ILog.e(e.getLocalizedMessage(), e);
            }
            @Override public void onNext(Response<String> response) {
              // The result is carried in the Location header, not in the body. A missing header
              // gives null, which onPayment treats as a failure.
              String location = response.headers().get("Location");
              onPayment(location);
            }
          });
    }
  }

  /**
   * The spinner is hidden in both branches. On success the pay button stays gone, so this screen
   * offers no second payment for the same price.
   */
  private void onPayment(String location) {
    loadingContainer.setVisibility(View.GONE);
    if (CALLBACK_SUCCESS.equalsIgnoreCase(location)) {
      buttonPay.setVisibility(View.GONE);
      new AlertDialog.Builder(getActivity())
          .setTitle("Estado do Pagamento")
          .setMessage("Pagamento efetuado com sucesso.")
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int i) {
              // Passes the fragment's own domain and target page, so the reader opens on the page
              // that led to the paywall.
              Bundle extra = new Bundle();
              extra.putString("domain", domain);
              extra.putString("targetPageUri", targetPageUri);
              new ActivityNavigator(getContext(), ActivityReader.class)
                  .setExtra(extra)
                  .setFinishSource(true)
                  .execute();
            }
          })
          .setIcon(android.R.drawable.ic_dialog_alert)
          .show();

      // The parsed price is used both as the product price and as the transaction revenue. A
      // random UUID serves as the transaction id, so each successful payment is reported as a
      // separate transaction with zero tax and shipping.
      Double productPrice = getProductPrice(price);
      Product product = new Product()
          .setId(price.getId())
          .setName(getProductName(price))
          .setCategory("Subscriptions")
          .setBrand("Newsbrand")
          .setPrice(productPrice)
          .setQuantity(price.getCount());
      ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
          .setTransactionId(UUID.randomUUID().toString())
          .setTransactionAffiliation("MediaGroup")
          .setTransactionRevenue(productPrice)
          .setTransactionTax(0.0)
          .setTransactionShipping(0.0);
      ExpressoAnalytics.sendTransactionEvent(getContext(), product, productAction);

    } else {
      Toast.makeText(getActivity(), "Erro a processar a compra. Tente de novo mais tarde.", Toast.LENGTH_SHORT).show();
      buttonPay.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns 0.0 when price is null or its text does not parse as a double. For example, "9.99"
   * gives 9.99, while "9,99" throws NumberFormatException, is logged and leaves 0.0.
   */
  private Double getProductPrice(IDPPrice price) {
    Double value = 0.0d;
    if (price != null) {
      try {
        value = Double.parseDouble(price.getPrice());
      } catch (NumberFormatException e) {
        ILog.e("ga/price", "error parsing subscription price", e);
      }
    }
    return value;
  }

  /**
   * Takes the first non-blank value among lead, description and save lead. It returns "" only when
   * price is null, and it can still return a blank or null save lead when all three are empty.
   */
  private String getProductName(IDPPrice price) {
    String result = "";
    if (price != null) {
      result = price.getLead();
      if (result == null || result.trim().isEmpty()) {
        result = price.getDescription();
      }
      if (result == null || result.trim().isEmpty()) {
        result = price.getSaveLead();
      }
    }
    return result;
  }

  /**
   * A blank name, email or phone is sent as null, and a field that was never inflated is not set
   * at all. The card number and CVV are sent exactly as typed, without trimming, and the
   * subscription flag is sent as the string "true".
   */
  private PaymentPayload buildPayload() {
    PaymentPayload paymentPayload = new PaymentPayload();
    paymentPayload.setEcommerceTransactionId(price.getId());
    paymentPayload.setOnSuccess(CALLBACK_SUCCESS);
    paymentPayload.setOnError(CALLBACK_ERROR);
    if (textName != null) {
      String name = textName.getText().toString();
      if (name.trim().isEmpty()) {
        name = null;
      }
      paymentPayload.setName(name);
    }
    if (textEmail != null) {
      String email = textEmail.getText().toString();
      if (email.trim().isEmpty()) {
        email = null;
      }
      paymentPayload.setEmail(email);
    }
    if (textTelefone != null) {
      String phone = textTelefone.getText().toString();
      if (phone.trim().isEmpty()) {
        phone = null;
      }
      paymentPayload.setPhone(phone);
    }
    paymentPayload.setPaymentMethod(getPaymentMethod(paymentMethod.getSelectedItem().toString()));
    paymentPayload.setCardNumber(cardNumber.getText().toString());
    paymentPayload.setCvv(cardCVV.getText().toString());
    paymentPayload.setCardExpiryMonth(getMonth(cardExpiryMonth.getSelectedItem().toString()));
    paymentPayload.setCardExpiryYear(getYear(cardExpiryYear.getSelectedItem().toString()));
    paymentPayload.setSubscription(Boolean.TRUE.toString());
    return paymentPayload;
  }

  /**
   * Any label that matches neither card type yields "".
   */
  private String getPaymentMethod(String item) {
    String result = "";
    if (VISA.equalsIgnoreCase(item)) {
      result = VISA;
    } else if (MASTERCARD.equalsIgnoreCase(item)) {
      result = MASTERCARD;
    }

    return result;
  }

  /**
   * Example: "Março" sits at index 2, so it yields "3". The match ignores case, and a name not in
   * MONTHS yields null.
   */
  private String getMonth(String item) {
    String result = null;
    for (int i = 0 ; i < MONTHS.length ; i++) {
      if (MONTHS[i].equalsIgnoreCase(item)) {
        result = String.valueOf(i + 1);
        break;
      }
    }
    return result;
  }

  /**
   * The spinner holds Integers, so the item's text is the plain decimal year.
   */
  private String getYear(String item) {
    return item;
  }
}
