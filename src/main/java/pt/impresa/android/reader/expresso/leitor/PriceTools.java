/*
 * Turns an IDPPrice into Portuguese display text: the subscription period, such as "3 meses", and
 * the amount followed by its currency symbol.
 */
package pt.impresa.android.reader.expresso.leitor;

import java.util.Currency;

import pt.impresa.android.reader.expresso.leitor.request.model.IDPPrice;

public class PriceTools {

    private final IDPPrice price;

    private PriceTools(IDPPrice price) {
        this.price = price;
    }

    public static PriceTools with(IDPPrice price) {
        return new PriceTools(price);
    }

    public String buildPriceSpan() {
        String time = "";
        // Only years, months and weeks (in any case) get a unit, and a count of 1 takes the
        // singular. So 1 with "months" gives "1 mes", while any other type leaves just the count
        // and a space.
        switch (price.getCountType().toLowerCase()) {
            case "years":
                time = "ano" + (price.getCount() == 1 ? "" : "s");
                break;
            case "months":
                time = "mes" + (price.getCount() == 1 ? "" : "es");
                break;
            case "weeks":
                time = "semana" + (price.getCount() == 1 ? "" : "s");
                break;
        }
        return price.getCount() + " " + time;
    }

    public String buildPriceValue() {
        Currency c = Currency.getInstance(price.getCurrency());
        return price.getPrice() + c.getSymbol();
    }

}
