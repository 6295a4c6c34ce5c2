package model;

/**
 * Money settings shared by the whole app.
 */
public final class Money {

    /**
     * ISO 4217 code of the farm's currency. WalletApplication sets it at start-up and whenever the
     * default currency changes.
     */
    public static String DEFAULT_CURRENCY_CODE = "USD";

    private Money() {
    }
}
