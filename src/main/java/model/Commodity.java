package model;

/**
 * A currency, a row of the commodities table.
 */
public class Commodity {

    /**
     * The standard a commodity code belongs to.
     */
    public enum Namespace {
        ISO4217
    }

    /**
     * The commodity of the default currency. WalletApplication sets it with
     * Money.DEFAULT_CURRENCY_CODE; null when that code is not in the table.
     */
    public static Commodity DEFAULT_COMMODITY;

    private String uid;
    private String namespace = Namespace.ISO4217.name();
    private String fullname;
    private String mnemonic;
    private String localSymbol = "";
    private String cusip;
    private int smallestFraction;
    private int quoteFlag;

    public Commodity(String fullname, String mnemonic, int smallestFraction) {
        this.fullname = fullname;
        this.mnemonic = mnemonic;
        this.smallestFraction = smallestFraction;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getFullname() {
        return fullname;
    }

    /**
     * The ISO 4217 code, e.g. "USD".
     */
    public String getMnemonic() {
        return mnemonic;
    }

    public String getLocalSymbol() {
        return localSymbol;
    }

    public void setLocalSymbol(String localSymbol) {
        this.localSymbol = localSymbol;
    }

    /**
     * The ISO 4217 numeric code, e.g. "840" for USD.
     */
    public String getCusip() {
        return cusip;
    }

    public void setCusip(String cusip) {
        this.cusip = cusip;
    }

    /**
     * Number of minor units in one unit, e.g. 100 for USD and 1 for JPY.
     */
    public int getSmallestFraction() {
        return smallestFraction;
    }

    public int getQuoteFlag() {
        return quoteFlag;
    }

    public void setQuoteFlag(int quoteFlag) {
        this.quoteFlag = quoteFlag;
    }
}
