/*
 * Keeps the last loaded cursor in mCursor and passes it to the started loader's callbacks through
 * deliverResult. Each cursor is closed once it is replaced, canceled, or the loader is reset.
 * onStartLoading returns the cached cursor at once and reloads only when nothing is cached or a
 * change was flagged while the loader was stopped.
 */
package com.zallevex.piggery_manager.db;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;

/**
 * Loads a cursor from a table adapter off the main thread. Subclasses set mDatabaseAdapter and
 * query it in loadInBackground; the loader reloads when a registered cursor reports a change.
 */
public abstract class DatabaseCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mCursor = null;

    protected DatabaseAdapter mDatabaseAdapter = null;

    /**
     * Calls onContentChanged, which starts a load at once if the loader is started, and otherwise
     * marks the change for takeContentChanged.
     */
    protected final ForceLoadContentObserver mObserver;

    public DatabaseCursorLoader(Context context) {
        super(context);
        mObserver = new ForceLoadContentObserver();
    }

    @Override
    public abstract Cursor loadInBackground();

    /**
     * Reloads this loader when the cursor's content changes.
     */
    protected void registerContentObserver(Cursor cursor) {
        cursor.registerContentObserver(mObserver);
    }

    @Override
    public void deliverResult(Cursor data) {
        // After a reset no one can receive this cursor, so it is closed at once.
        if (isReset()) {
            onReleaseResources(data);
            return;
        }

        Cursor oldCursor = mCursor;
        mCursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new one has been handed over, so callbacks never
        // hold a closed cursor. The step is skipped when the same cursor is delivered again, as
        // onStartLoading does.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            onReleaseResources(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        super.onCanceled(data);
        // A canceled load's cursor never reaches mCursor, so nothing else would close it.
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            onReleaseResources(mCursor);
        }
        mCursor = null;
    }

    protected void onReleaseResources(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}
