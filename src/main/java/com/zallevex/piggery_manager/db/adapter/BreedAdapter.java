package com.zallevex.piggery_manager.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import models.Breed;

import com.zallevex.piggery_manager.app.WalletApplication;

import request.CategoryDeleteRequest;

import enums.SyncStatus;

import java.util.List;

/**
 * Reads and writes rows of the "breeds" table, which pigs refer to through breed_id.
 */
public class BreedAdapter extends DatabaseAdapter<Breed> {

    public BreedAdapter(SQLiteDatabase mDb) {
        // setBindings binds name at 1 and uid at 2.
        super(mDb, "breeds", new String[]{"name"});
    }

    public static BreedAdapter getInstance() {
        return WalletApplication.getBreedAdapter();
    }

    @Override
    public void addRecord(Breed model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public Breed buildModelInstance(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        Breed breed = new Breed(name);
        breed.setUid(uid);
        breed.setSyncStatus(syncStatus);

        return breed;
    }

    /**
     * The pigs of a deleted breed keep no breed: their breed_id is emptied before the breed row
     * goes, all in one transaction.
     */
    @Override
    public void deleteBulk(List<CategoryDeleteRequest> deleteRequests) {
        SQLiteStatement statement = mDb.compileStatement("DELETE FROM " + mTableName + " where uid=?");

        try {
            mDb.beginTransaction();
            for (CategoryDeleteRequest request : deleteRequests) {
                synchronized (this) {
                    ContentValues cv = new ContentValues();
                    cv.put("breed_id", "");
                    PigAdapter.getInstance().resetPigBreed(request.getUid(), cv);

                    setDeleteBindings(statement, request).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    public Cursor fetchAllRecords(String orderBy) {
        return mDb.query(mTableName, null, null, null, null, null, orderBy);
    }

    /**
     * Every breed but the 'default' placeholder, names starting with a digit first in numeric
     * order, then the rest case-insensitively.
     */
    public Cursor fetchAllRecordsNoDefault() {
        String orderBy = " CASE\n" +
                "    WHEN name GLOB '[0-9]*' THEN 0\n" +
                "    ELSE 1\n" +
                "END, CAST(name AS INTEGER), name COLLATE NOCASE ASC";
        return mDb.query(mTableName, null, "uid <> ?", new String[]{"default"}, null, null, orderBy);
    }

    /**
     * Returns the cursor already on its first row, or null when no breed has that uid.
     */
    public Cursor getBreed(String uid) {
        Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{uid}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Update first, and insert only when no row has that uid. The batch commits or rolls back as a
     * whole and every row is stored as SYNCED.
     */
    public void insertOrUpdate(List<farm.model.Breed> breeds) {
        SQLiteStatement insert = mDb.compileStatement("INSERT INTO " + mTableName
                + " (name, sync_status, uid ) VALUES ( ? ,?,? )");
        SQLiteStatement update = mDb.compileStatement("UPDATE " + mTableName
                + " set name=?, sync_status=? where uid=?");

        try {
            mDb.beginTransaction();
            for (farm.model.Breed breed : breeds) {
                synchronized (this) {
                    if (setSyncBindings(update, breed).executeUpdateDelete() == 0) {
                        setSyncBindings(insert, breed).execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            insert.close();
            update.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, Breed breed) {
        statement.clearBindings();
        statement.bindString(1, breed.getName());
        statement.bindString(2, breed.getUid());
        return statement;
    }

    SQLiteStatement setSyncBindings(SQLiteStatement statement, farm.model.Breed breed) {
        statement.clearBindings();
        statement.bindString(1, breed.getName());
        statement.bindString(2, SyncStatus.SYNCED.name());
        statement.bindString(3, breed.getUid());
        return statement;
    }
}
