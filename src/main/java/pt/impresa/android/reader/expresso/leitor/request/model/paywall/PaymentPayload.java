/*
 * A plain mutable bean that the caller fills field by field before the request is written. Nothing
 * here validates, trims or formats a value, so names, contact data and card data must already be
 * in the form the payment endpoint expects. Every field is a String, expiry month and year
 * included, so leading zeros such as "05" are kept exactly as given.
 */
package pt.impresa.android.reader.expresso.leitor.request.model.paywall;

/**
 * Body of an external payment request, serialised as JSON with one string property per field.
 * Unset fields are sent as null.
 */
public class PaymentPayload {

    private String ecommerceTransactionId;
    private String onSuccess;
    private String onError;
    /**
     * name, email and phone are stored as given; no field is required, and an empty string stays
     * empty rather than becoming null.
     */
    private String name;
    private String email;
    private String phone;
    /**
     * A free string: no list of allowed payment methods is enforced here.
     */
    private String paymentMethod;
    private String cardNumber;
    private String cvv;
    /**
     * Month and year are kept apart as two strings, and nothing checks that together they form a
     * valid or future date.
     */
    private String cardExpiryMonth;
    private String cardExpiryYear;
    private String subscription;

    public String getEcommerceTransactionId() {
        return ecommerceTransactionId;
    }

    public void setEcommerceTransactionId(String ecommerceTransactionId) {
        this.ecommerceTransactionId = ecommerceTransactionId;
    }

    public String getOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(String onSuccess) {
        this.onSuccess = onSuccess;
    }

    public String getOnError() {
        return onError;
    }

    public void setOnError(String onError) {
        this.onError = onError;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getCardExpiryMonth() {
        return cardExpiryMonth;
    }

    public void setCardExpiryMonth(String cardExpiryMonth) {
        this.cardExpiryMonth = cardExpiryMonth;
    }

    public String getCardExpiryYear() {
        return cardExpiryYear;
    }

    public void setCardExpiryYear(String cardExpiryYear) {
        this.cardExpiryYear = cardExpiryYear;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
}
