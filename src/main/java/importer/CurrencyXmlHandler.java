/*
 * Parses currency elements with SAX and writes each one to the commodities table as soon as the
 * parser reaches it. Each currency start tag becomes one Commodity, inserted through a
 * CommoditiesDbAdapter bound to the database given to the constructor, and all other elements are
 * ignored. Nothing is buffered, so rows are written in document order.
 */
package importer;

import android.database.sqlite.SQLiteDatabase;

import com.zallevex.piggery_manager.db.adapter.CommoditiesDbAdapter;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import model.Commodity;

/**
 * Reads the bundled ISO 4217 currency list (res/raw/iso_4217_currencies.xml) and stores every
 * currency in the commodities table. Each currency is one element:
 * <pre>
 * &lt;currency isocode="USD" fullname="US Dollar" namespace="ISO4217" exchange-code="840"
 *     smallest-fraction="100" local-symbol="$"/&gt;
 * </pre>
 */
public class CurrencyXmlHandler extends DefaultHandler {

    static final String TAG_CURRENCY = "currency";
    static final String ATTR_ISO_CODE = "isocode";
    static final String ATTR_FULL_NAME = "fullname";
    static final String ATTR_NAMESPACE = "namespace";
    static final String ATTR_EXCHANGE_CODE = "exchange-code";
    static final String ATTR_SMALLEST_FRACTION = "smallest-fraction";
    static final String ATTR_LOCAL_SYMBOL = "local-symbol";

    /**
     * Built once per handler around the database passed in, and reused for every currency element.
     */
    private final CommoditiesDbAdapter mCommoditiesDbAdapter;

    /**
     * @param db the database being created or upgraded; rows are written straight into it
     */
    public CurrencyXmlHandler(SQLiteDatabase db) {
        mCommoditiesDbAdapter = new CommoditiesDbAdapter(db);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // SAX leaves localName empty when the parser is not namespace-aware, so the qualified name
        // is used then.
        String tag = localName != null && !localName.isEmpty() ? localName : qName;
        if (!TAG_CURRENCY.equals(tag)) {
            return;
        }
        String isoCode = attributes.getValue(ATTR_ISO_CODE);
        String fullname = attributes.getValue(ATTR_FULL_NAME);
        String namespace = attributes.getValue(ATTR_NAMESPACE);
        String cusip = attributes.getValue(ATTR_EXCHANGE_CODE);
        String smallestFraction = attributes.getValue(ATTR_SMALLEST_FRACTION);
        String localSymbol = attributes.getValue(ATTR_LOCAL_SYMBOL);

        // For example, smallest-fraction="100" gives 100. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which propagates out of startElement.
        Commodity commodity = new Commodity(fullname, isoCode, Integer.parseInt(smallestFraction));
        // Without the attribute the Commodity keeps its ISO4217 default namespace.
        if (namespace != null) {
            commodity.setNamespace(namespace);
        }
        // Stored as read, so it is null when the exchange-code attribute is absent.
        commodity.setCusip(cusip);
        // A missing local-symbol is stored as an empty string, the same as the Commodity default,
        // rather than as null.
        commodity.setLocalSymbol(localSymbol != null ? localSymbol : "");
        mCommoditiesDbAdapter.addRecord(commodity, DatabaseAdapter.UpdateMethod.insert);
    }
}
