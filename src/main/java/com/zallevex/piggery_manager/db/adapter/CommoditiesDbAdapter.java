/*
 * Converts rows of the "commodities" table into Commodity models and back. setBindings fills the
 * base adapter's insert, update and replace statements: seven column values first, then the uid at
 * parameter 8, after giving the commodity a fresh uid if it has none. buildModelInstance reads one
 * cursor row back into a model. getCommodity finds an ISO 4217 entry by its code.
 */
package com.zallevex.piggery_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.Commodity;

import java.util.UUID;

/**
 * Reads and writes the "commodities" table, the currencies seeded from the ISO 4217 list.
 */
public class CommoditiesDbAdapter extends DatabaseAdapter<Commodity> {

    public CommoditiesDbAdapter(SQLiteDatabase db) {
        // setBindings binds these columns at 1 to 7 and the uid at 8.
        super(db, "commodities", new String[]{"fullname", "namespace", "mnemonic", "local_symbol",
                "cusip", "fraction", "quote_flag"});
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, Commodity commodity) {
        // The missing uid is stored on the model itself, so the caller and the written row share
        // it. A UUID with its four dashes stripped is 32 hex characters.
        if (commodity.getUid() == null) {
            commodity.setUid(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        statement.clearBindings();
        statement.bindString(1, commodity.getFullname());
        statement.bindString(2, commodity.getNamespace());
        statement.bindString(3, commodity.getMnemonic());
        // A null local symbol is stored as an empty string, but a null CUSIP at parameter 5 is
        // stored as SQL NULL, so buildModelInstance reads back "" for one and null for the other.
        statement.bindString(4, commodity.getLocalSymbol() != null ? commodity.getLocalSymbol() : "");
        if (commodity.getCusip() != null) {
            statement.bindString(5, commodity.getCusip());
        } else {
            statement.bindNull(5);
        }
        statement.bindLong(6, commodity.getSmallestFraction());
        statement.bindLong(7, commodity.getQuoteFlag());
        // The uid goes at 8 because the column list has seven entries and no "uid". The base
        // adapter's update statement therefore uses ?8 in its WHERE clause.
        statement.bindString(8, commodity.getUid());
        return statement;
    }

    @Override
    public Commodity buildModelInstance(Cursor cursor) {
        String fullname = cursor.getString(cursor.getColumnIndexOrThrow("fullname"));
        String mnemonic = cursor.getString(cursor.getColumnIndexOrThrow("mnemonic"));
        int fraction = cursor.getInt(cursor.getColumnIndexOrThrow("fraction"));

        Commodity commodity = new Commodity(fullname, mnemonic, fraction);
        commodity.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        commodity.setNamespace(cursor.getString(cursor.getColumnIndexOrThrow("namespace")));
        commodity.setLocalSymbol(cursor.getString(cursor.getColumnIndexOrThrow("local_symbol")));
        commodity.setCusip(cursor.getString(cursor.getColumnIndexOrThrow("cusip")));
        commodity.setQuoteFlag(cursor.getInt(cursor.getColumnIndexOrThrow("quote_flag")));
        return commodity;
    }

    /**
     * Returns the ISO 4217 currency with this code, e.g. "USD", or null when the table has none.
     */
    public Commodity getCommodity(String currencyCode) {
        // Filtering on the namespace too means a code stored under another namespace yields null.
        // The finally block closes the cursor even after a model has been built and returned.
        Cursor cursor = mDb.query(mTableName, null, "mnemonic = ? AND namespace = ?",
                new String[]{currencyCode, Commodity.Namespace.ISO4217.name()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return buildModelInstance(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
