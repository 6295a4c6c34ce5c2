/*
 * Schema upgrade steps and file-moving helpers for the database layer. Each `upgradeDbToVersionN`
 * runs raw SQL built from `DatabaseSchema` constants on an open `SQLiteDatabase` and returns the
 * version number it reaches, so steps 2 through 7 apply in ascending order. `importCommodities`
 * fills the database from a bundled currency XML resource through a SAX handler. `moveDirectory`
 * and `moveFile` copy files with NIO channels and remove the sources afterwards, logging per-file
 * failures instead of aborting.
 */
package com.zallevex.piggery_manager.db;

import importer.CurrencyXmlHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import enums.SyncStatus;

/**
 *
 * Helper class for migration tasks.
 *
 */
public class MigrationHelper {
	/**
	 * Tag for every `Log` call in this class.
	 */
	public static final String LOG_TAG = "MigrationHelper";

	/**
	 * Streams the XML through a SAX reader. `CurrencyXmlHandler`, given the same db, receives the
	 * parse callbacks, so rows go in while parsing rather than after a full document load. Parser
	 * setup and parse errors propagate to the caller.
	 */
	static void importCommodities(SQLiteDatabase db) throws IOException, ParserConfigurationException, SAXException {
		// parse commodities from the bundled xml file into the database
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		final SAXParser sp = spf.newSAXParser();
		final XMLReader xr = sp.getXMLReader();
		// The resource is opened through the application-wide context rather than a passed-in one,
		// so `WalletApplication` must be initialised before this runs.
		final InputStream is = WalletApplication.getAppContext().getResources().openRawResource(R.raw.iso_4217_currencies);
		final BufferedInputStream bis = new BufferedInputStream(is);
		xr.setContentHandler(new CurrencyXmlHandler(db));
		try {
			xr.parse(new InputSource(bis));
		} finally {
			// Closing in finally releases the stream even when parsing throws. Closing the
			// `BufferedInputStream` also closes the wrapped resource stream.
			bis.close();
		}
	}

	/**
	 * Recursively moves the contents of `srcDir` into `dstDir`. A file that fails to move is
	 * logged and skipped, so the call can return normally with some files left behind.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private static void moveDirectory(File srcDir, File dstDir) throws IOException{
		//fail fast
		if(!srcDir.isDirectory()){
			throw new IllegalArgumentException("Source is not a directory: " + srcDir.getPath());
		}

		if(!srcDir.exists()){
			String errMsg = String.format(Locale.US, "Source directory %s does not exist", srcDir.getPath());
			Log.e(LOG_TAG, errMsg);
			throw new IOException(errMsg);
		}

		// A missing destination, or a path that exists but is not a directory, triggers `mkdirs`,
		// and the method throws `IOException` only if that returns false.
		if(!dstDir.exists() || !dstDir.isDirectory()){
			Log.w(LOG_TAG, "Target directory does not exist. Attempting to create..." + dstDir.getPath());
			boolean mkdirsSuccess = dstDir.mkdirs();
			if(!mkdirsSuccess){
				throw new IOException(String.format("Target directory %s does not exist and could not be created", dstDir.getPath()));
			}
		}

		//if no files to move then end
		if(srcDir.listFiles() == null)
			return;

		//walk the source directory
		for(File file:srcDir.listFiles()){
			//if it's a directory off we go again
			if(file.isDirectory()){
				// Subdirectories are recreated under the destination and filled recursively, then
				// the emptied source directory is deleted. A directory that still holds unmoved
				// files cannot be deleted, and that is only logged.
				File dstSubDir = new File(dstDir, file.getName());
				dstSubDir.mkdir();
				moveDirectory(file, dstSubDir);
				boolean deleteSuccess = file.delete();
				if(! deleteSuccess){
					Log.i(LOG_TAG, "Failed to delete directory: " + file.getPath());
				}
			} else{
				// Catching per file lets the loop continue with the remaining siblings after one
				// file fails.
				try {
					File dstFile = new File(dstDir, file.getName());
					moveFile(file, dstFile);
				} catch(IOException ioe){
					Log.e(LOG_TAG, "Error moving file " + file.getPath());
				}
			}

		}
	}

	/**
	 * Copies `src` to `dest` through a channel transfer, then deletes `src` only when the reported
	 * byte count reaches its length. A short transfer leaves the source in place beside a partial
	 * copy. An existing `dest` is overwritten.
	 */
	static void moveFile(File src, File dest) throws IOException{
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dest).getChannel();

		try {
			long bytesTransferred = inChannel.transferTo(0, inChannel.size(), outChannel);
			// `transferTo` may move fewer bytes than requested, which is why this check gates the
			// delete.
			if (bytesTransferred >= src.length()) {
				src.delete();
			}
		} finally{
			if(inChannel != null)
				inChannel.close();
			outChannel.close();
		}
	}

	/**
	 * Adds `kids_total` with default 0 and returns 2, the version the schema now has.
	 */
	public static int upgradeDbToVersion2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE events ADD COLUMN kids_total integer default 0");
		return 2;
	}

	public static int upgradeDbToVersion3(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE events ADD COLUMN service_date DATE ");
		db.execSQL("ALTER TABLE events ADD COLUMN delivery_date DATE ");
		return 3;
	}

	public static int upgradeDbToVersion4(SQLiteDatabase db) {
		// `EventEntry.CREATED_AT` and `MODIFIED_AT` resolve to the same strings as
		// `ReminderEntry`'s through `CommonColumns`, so the column names are correct for this
		// table. Both timestamps default to the insert time.
		db.execSQL("CREATE TABLE reminders (" +
				DatabaseSchema.ReminderEntry._ID + " integer primary key autoincrement, " +
				DatabaseSchema.ReminderEntry.UID + " varchar(255) not null UNIQUE, " +
				DatabaseSchema.ReminderEntry.DATE + " DATE not null, " +
				DatabaseSchema.ReminderEntry.TITLE + " varchar(255) not null, " +
				DatabaseSchema.ReminderEntry.MESSAGE + " varchar(1000), " +
				DatabaseSchema.ReminderEntry.TIME + " INTEGER, " +
				DatabaseSchema.ReminderEntry.REPEAT + " BOOLEAN, " +
				DatabaseSchema.ReminderEntry.REPEAT_NO + " INTEGER default 1, " +
				DatabaseSchema.ReminderEntry.REPEAT_TYPE + " varchar(255), " +
				DatabaseSchema.ReminderEntry.ACTIVE + " BOOLEAN, " +
				DatabaseSchema.ReminderEntry.SYNC_STATUS + " varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'," +
				DatabaseSchema.EventEntry.CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
				DatabaseSchema.EventEntry.MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
				")"
		);
		// Must run after the `CREATE TABLE`, since a trigger needs its table to exist.
		db.execSQL(DatabaseHelper.createUpdatedAtTrigger(DatabaseSchema.ReminderEntry.TABLE_NAME));

		// The index name is quoted as a string literal. It duplicates the column's UNIQUE
		// constraint under an explicit name.
		db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.ReminderEntry.INDEX_UID + "' ON " + DatabaseSchema.ReminderEntry.TABLE_NAME + "(" + DatabaseSchema.ReminderEntry.UID + ")");

		return 4;
	}

	public static int upgradeDbToVersion5(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE events ADD COLUMN father_tag varchar(255) ");
		db.execSQL("ALTER TABLE events ADD COLUMN litter_no varchar(255) ");
		db.execSQL("ALTER TABLE reminders ADD COLUMN next_fire_time integer DEFAULT 0");

		return 5;
	}

	public static int upgradeDbToVersion6(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE events ADD COLUMN return_date DATE ");
		return 6;
	}

	/**
	 * Adds two columns to `pigs` and one to `incomes`, creates the groups table with its trigger
	 * and uid index, then seeds it. Nothing here wraps the statements in a transaction.
	 */
	public static int upgradeDbToVersion7(SQLiteDatabase db) {
		Context context = WalletApplication.getAppContext();
		final String CREATE_TABLE_GROUP = "CREATE TABLE " + DatabaseSchema.GroupEntry.TABLE_NAME + " (" +
				DatabaseSchema.GroupEntry._ID + " integer primary key autoincrement, " +
				DatabaseSchema.GroupEntry.UID + " varchar(255) not null UNIQUE, " +
				DatabaseSchema.GroupEntry.NAME + " varchar(255) not null, " +
				DatabaseSchema.GroupEntry.SYNC_STATUS + " varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "'," +
				DatabaseSchema.GroupEntry.CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
				DatabaseSchema.GroupEntry.MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
				")";

		// Existing incomes and pigs get "" for the new text columns and 0 for `sale_amount`
		// through the column defaults.
		db.execSQL("ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " ADD COLUMN " + DatabaseSchema.IncomeEntry.PIG_ID + " varchar(255) default '' ");
		db.execSQL("ALTER TABLE " + DatabaseSchema.PigEntry.TABLE_NAME + " ADD COLUMN " + DatabaseSchema.PigEntry.SALE_AMOUNT + " integer default 0 ");

		db.execSQL("ALTER TABLE " + DatabaseSchema.PigEntry.TABLE_NAME + " ADD COLUMN " + DatabaseSchema.PigEntry.GROUP_ID + " varchar(255) default '' ");

		// The table is created before the trigger and index that reference it, and before the
		// INSERT that seeds it.
		db.execSQL(CREATE_TABLE_GROUP);
		db.execSQL(DatabaseHelper.createUpdatedAtTrigger(DatabaseSchema.GroupEntry.TABLE_NAME));

		db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.GroupEntry.INDEX_UID + "' ON " + DatabaseSchema.GroupEntry.TABLE_NAME + "(" + DatabaseSchema.GroupEntry.UID + ")");

		// Single quotes in the localized names are doubled so they stay inside the SQL string
		// literal, so a name containing it's is written as it''s. The uids are fixed strings,
		// while `sync_status` and both timestamps come from column defaults.
		db.execSQL("INSERT INTO " + DatabaseSchema.GroupEntry.TABLE_NAME + " ( " + DatabaseSchema.GroupEntry.UID + " , " + DatabaseSchema.GroupEntry.NAME + ")  VALUES " +
				"('default','" + context.getString(R.string.pig_group).replace("'","''") + "'), " +
				"('other','" + context.getString(R.string.other_group).replace("'","''") + "')");

		return 7;
	}
}
