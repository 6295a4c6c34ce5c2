/*
 * Builds and opens the app's SQLite database through Android's SQLiteOpenHelper. On first creation
 * onCreate runs createDatabaseTables, which executes the CREATE TABLE strings held in the fields,
 * adds one modified_at trigger and one unique uid index per table, seeds default breeds, a default
 * pig, a feed name and groups, then loads commodities through MigrationHelper. Every table shares
 * the same bookkeeping columns: a UNIQUE text uid, a sync_status defaulting to the name of
 * SyncStatus.NOT_SYNCED, and created_at and modified_at timestamps. onOpen sets connection options
 * on every open, and onUpgrade steps through reflectively found MigrationHelper methods one
 * version at a time.
 */
package com.zallevex.piggery_manager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import model.Commodity;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import enums.SyncStatus;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Built from the package path plus the simple class name, so every log line from this helper
     * shares one tag that can be filtered on.
     */
    public static final String LOG_TAG = "com.zallevex.piggery_manager.db." + DatabaseHelper.class.getSimpleName();
    /**
     * Public, so it is reachable outside this class, unlike the other table strings. Rows inserted
     * without a namespace take the name of Commodity.Namespace.ISO4217. The trigger text appended
     * at the end travels in the same string but is not what creates the trigger; see
     * createDatabaseTables.
     */
    public static final String COMMODITIES_TABLE_CREATE =
            "CREATE TABLE commodities ("
                    + "_id integer primary key autoincrement, "
                    + "uid varchar(255) not null UNIQUE, "
                    + "namespace varchar(255) not null default " + Commodity.Namespace.ISO4217.name() + ", "
                    + "fullname varchar(255) not null, "
                    + "mnemonic varchar(255) not null, "
                    + "local_symbol varchar(255) not null default \'\', "
                    + "cusip varchar(255), "
                    + "fraction integer not null, "
                    + "quote_flag integer not null, "
                    + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                    + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP"
                    + " );"
                    + DatabaseHelper.createUpdatedAtTrigger("commodities");
    /**
     * Both uid and tag_no are UNIQUE, so two pigs cannot share a tag, and the seeded default pig
     * holds tag 'DEFAULT'. name, gender, status and stage are NOT NULL with no default, so every
     * insert must supply them. created_at and modified_at default to CURRENT_TIMESTAMP, which
     * SQLite stores as UTC text of the form YYYY-MM-DD HH:MM:SS.
     */
    private static final String CREATE_PIG_TABLE = "CREATE TABLE pigs ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "name varchar(255) not null, "
            + "tag_no varchar(255) not null UNIQUE, "
            + "litter_no varchar(255), "
            + "weight integer DEFAULT 0,"
            + "dob DATE, "
            + "gender varchar(255) not null, "
            + "group_id varchar(255) default '', "
            + "add_case varchar(255), "
            + "delete_case varchar(255), "
            + "delete_date DATE, "
            + "delete_reason varchar(500), "
            + "sale_amount integer default 0, "
            + "status varchar(255) not null, "
            + "mother_tag varchar(255), "
            + "father_tag varchar(255), "
            + "farm_entry_date DATE, "
            + "breed_id varchar(255), "
            + "stage varchar(255) not null,"
            + "second_stage varchar(255),"
            + "image varchar(255),"
            + "notes varchar(500),"
            + "is_favorite integer DEFAULT 0,"
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("pigs");
    /**
     * Holds the breeds seeded by initializeBreedsAndDefaultCattle and initializeExpenseCategories,
     * whose uids are readable keys such as 'default' or 'duroc' rather than generated values;
     * UNIQUE on uid makes a second seeding with the same keys fail.
     */
    private static final String CREATE_BREED_TABLE = "CREATE TABLE breeds ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "name varchar(255) not null, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("breeds");
    /**
     * Events tie to a pig only through the text pig_id. date and type are required, and every
     * other data column is nullable, so a row may leave any of them empty; kids_total becomes 0
     * when omitted.
     */
    private static final String CREATE_EVENTS_TABLE = "CREATE TABLE events ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "pig_id varchar(255) not null, "
            + "date DATE not null, "
            + "type varchar(255) not null, "
            + "notes varchar(1000), "
            + "semen varchar(255), "
            + "name_of_technician varchar(255), "
            + "service_date DATE, "
            + "delivery_date DATE, "
            + "return_date DATE, "
            + "symptoms varchar(255), "
            + "diagnosis varchar(255), "
            + "treated_by varchar(255), "
            + "vaccination varchar(255), "
            + "calf_tag_no varchar(255), "
            + "father_tag varchar(255), "
            + "litter_no varchar(255), "
            + "kids_total integer DEFAULT 0,"
            + "name varchar(255), "
            + "weighed_result integer, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("events");
    /**
     * Same shape as events but without pig_id, so a row here is not tied to any single pig; date
     * and type are still required.
     */
    private static final String CREATE_MASS_EVENTS_TABLE = "CREATE TABLE mass_events ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "date DATE not null, "
            + "type varchar(255) not null, "
            + "notes varchar(1000), "
            + "vaccination varchar(255), "
            + "name varchar(255), "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("mass_events");
    /**
     * amount defaults to 0 and date may be null. expense_category_id and feed_id are plain text
     * columns with no REFERENCES clause, so the foreign_keys setting in onOpen does not check
     * them.
     */
    private static final String CREATE_EXPENSE_TABLE = "CREATE TABLE expenses ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "type varchar(255) not null, "//expense
            + "name varchar(255) not null, "
            + "amount integer default 0, "
            + "notes varchar(2000), "
            + "date DATE, "
            + "receipt_no varchar(255), "
            + "expense_category_id varchar(255), "
            + "feed_id varchar(255), "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("expenses");
    /**
     * feed_name_id links by text to feed_names. price and quantity default to 0, so an insert that
     * leaves them out stores zero rather than null.
     */
    private static final String FEED_TABLE_CREATE = "CREATE TABLE feeds ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "feed_name_id varchar(255) not null, "
            + "date DATE not null, "
            + "description varchar(500), "
            + "price  integer default 0, "
            + "quantity  integer default 0,"
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("feeds");
    /**
     * Shares feed_name_id and quantity with feeds, but has no price column and, unlike feeds, lets
     * date be null.
     */
    private static final String REDUCED_FEEDS_TABLE_CREATE = "CREATE TABLE reduced_feeds ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "feed_name_id varchar(255) not null, "
            + "remark varchar(255), "
            + "quantity integer default 0, "
            + "date DATE , "
            + "description varchar(500) , "
            + "fed_by varchar(255) , "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("reduced_feeds");
    /**
     * The seeding adds one row with uid 'default', which feeds and reduced_feeds can point at
     * through feed_name_id.
     */
    private static final String FEED_NAME_TABLE_CREATE = "CREATE TABLE feed_names ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "name varchar(255) not null, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("feed_names");
    /**
     * Unlike expenses, amount and date are NOT NULL here, so an income insert without them fails;
     * pig_id defaults to the empty string, not null, when no pig is given.
     */
    private static final String CREATE_INCOME_TABLE = "CREATE TABLE incomes ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "type varchar(255) not null, "//earning
            + "name varchar(255), "
            + "amount integer not null, "
            + "notes varchar(2000), "
            + "date DATE not null, "
            + "receipt_no varchar(255), "
            + "income_category_id varchar(255), "
            + "pig_id varchar(255) default '', "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("incomes");
    /**
     * The declared length of 10000 is not enforced: SQLite ignores varchar sizes, as it does for
     * every varchar column in this file.
     */
    private static final String CREATE_TIP_TABLE = "CREATE TABLE tips ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "title varchar(255) not null, "
            + "message varchar(10000), "
            + "date DATE, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("tips");
    /**
     * An instance field rather than static like most table strings, so it exists only on a
     * DatabaseHelper object; createDatabaseTables is an instance method, so it can still read it.
     */
    String CREATE_EXPENSE_CATEGORY_TABLE = "CREATE TABLE expense_categories ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "name varchar(255) not null, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("expense_categories");
    /**
     * Same shape as expense_categories: only uid and name beyond the shared sync and timestamp
     * columns.
     */
    String CREATE_INCOME_CATEGORY_TABLE = "CREATE TABLE income_categories ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "name varchar(255) not null, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("income_categories");
    /**
     * repeat and active are declared BOOLEAN, which SQLite stores as integers 0 and 1. repeat_no
     * defaults to 1 and next_fire_time to 0 when an insert leaves them out.
     */
    final String CREATE_REMINDERS_TABLE = "CREATE TABLE reminders ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "date DATE not null, "
            + "title varchar(255) not null, "
            + "message varchar(1000), "
            + "time INTEGER, "
            + "repeat BOOLEAN, "
            + "repeat_no INTEGER default 1, "
            + "repeat_type varchar(255), "
            + "active BOOLEAN, "
            + "next_fire_time INTEGER default 0, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("reminders");
    /**
     * Created before pigs in createDatabaseTables. pigs.group_id refers to it only by text and
     * defaults to the empty string, and the seeding adds the groups 'default' and 'other'.
     */
    String CREATE_GROUP_TABLE = "CREATE TABLE groups ("
            + "_id integer primary key autoincrement, "
            + "uid varchar(255) not null UNIQUE, "
            + "name varchar(255) not null, "
            + "sync_status varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
            + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
            + "modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
            + DatabaseHelper.createUpdatedAtTrigger("groups");

    /**
     * SQLiteOpenHelper opens the file lazily, running onCreate or onUpgrade only when a readable
     * or writable database is first requested.
     */
    public DatabaseHelper(final Context context, final String uuid) {
        // The uuid is passed as the database file name, so each uuid gets its own database. The
        // schema version is DatabaseSchema.DATABASE_VERSION. Raising it requires a matching
        // upgradeDbToVersion method for every step from the old value.
        super(context, uuid, null, DatabaseSchema.DATABASE_VERSION);
    }

    /**
     * Returns one CREATE TRIGGER statement named update_time_trigger_ plus the table, so each
     * table gets a distinct trigger name; for "tips" the name is update_time_trigger_tips. After
     * each row update it sets modified_at on the row matched by OLD.uid, the uid before the
     * update, and uid is UNIQUE, so at most one row matches. The inner UPDATE does not fire the
     * trigger again because SQLite leaves recursive triggers off by default.
     */
    static String createUpdatedAtTrigger(String my_table) {
        return "CREATE TRIGGER update_time_trigger_" + my_table + " "
                + "  AFTER UPDATE ON " + my_table
                + " FOR EACH ROW "
                + " BEGIN "
                + "UPDATE " + my_table
                + "  SET modified_at = CURRENT_TIMESTAMP"
                + "  WHERE uid = OLD.uid;"
                + "  END;";
    }

    /**
     * Runs once from onCreate on an empty database. The tables must exist before their triggers,
     * indexes and seed rows, which is the order followed here, and any exception from a step
     * propagates out of onCreate.
     */
    private void createDatabaseTables(SQLiteDatabase db) {
        Log.i(LOG_TAG, "Creating database tables");
        db.execSQL(COMMODITIES_TABLE_CREATE);
        db.execSQL(CREATE_GROUP_TABLE);
        db.execSQL(CREATE_PIG_TABLE);
        db.execSQL(CREATE_BREED_TABLE);
        db.execSQL(CREATE_EVENTS_TABLE);
        db.execSQL(CREATE_MASS_EVENTS_TABLE);
        db.execSQL(CREATE_EXPENSE_TABLE);
        db.execSQL(CREATE_INCOME_TABLE);
        db.execSQL(CREATE_TIP_TABLE);
        db.execSQL(CREATE_EXPENSE_CATEGORY_TABLE);
        db.execSQL(CREATE_INCOME_CATEGORY_TABLE);
        db.execSQL(FEED_TABLE_CREATE);
        db.execSQL(REDUCED_FEEDS_TABLE_CREATE);
        db.execSQL(FEED_NAME_TABLE_CREATE);
        db.execSQL(CREATE_REMINDERS_TABLE);
        // execSQL runs only the first statement of a string, so the trigger text appended to each
        // CREATE TABLE above is not run there; the triggers are made here.
        for (String table : new String[]{"commodities", "groups", "pigs", "breeds", "events", "mass_events", "expenses",
                "incomes", "tips", "expense_categories", "income_categories", "feeds", "reduced_feeds", "feed_names", "reminders"}) {
            // Each table in the array gets exactly one trigger; a table added above that is left
            // out of this array keeps its original modified_at after updates.
            db.execSQL(createUpdatedAtTrigger(table));
        }
        // Index names must be unique across the schema and none uses IF NOT EXISTS, so this block
        // succeeds only where these indexes do not exist yet. The uid columns already carry UNIQUE
        // constraints, and these indexes enforce the same rule under explicit names.
        db.execSQL("CREATE UNIQUE INDEX 'commodities_uid_index' ON commodities(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'pig_uid_index' ON pigs(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'breeds_uid_index' ON breeds(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'events_uid_index' ON events(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'mass_events_uid_index' ON mass_events(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'expenses_uid_index' ON expenses(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'incomes_uid_index' ON incomes(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'tips_uid_index' ON tips(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'expense_categories_uid_index' ON expense_categories(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'income_categories_categories_uid_index' ON income_categories(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'feed_names_uid_index' ON feed_names(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'feeds_uid_index' ON feeds(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'reduced_feeds_uid_index' ON reduced_feeds(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'reminders_uid_index' ON reminders(uid)");
        db.execSQL("CREATE UNIQUE INDEX 'groups_uid_index' ON groups(uid)");
        // Seeding runs after the indexes, so a duplicate seeded uid makes onCreate throw here.
        initializeBreedsAndDefaultCattle(db);

        // SQLiteOpenHelper runs onCreate inside a transaction, so rethrowing as RuntimeException
        // rolls back every table and seed row above and leaves no schema version set, and creation
        // is tried again on the next open.
        try {
            MigrationHelper.importCommodities(db);
        } catch (SAXException | ParserConfigurationException | IOException e) {
            Log.e(LOG_TAG, "Error loading currencies into the database");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Static and takes the database directly, so it needs no helper instance. Display names come
     * from string resources, with each single quote doubled so the text stays a valid SQL literal:
     * it's becomes it''s. The uids are fixed keys independent of language. The default pig
     * supplies exactly the NOT NULL pig columns that lack a default: uid, tag_no, name, gender,
     * status and stage.
     */
    static void initializeBreedsAndDefaultCattle(SQLiteDatabase db) {
        // Names are read in the language active at creation time and stored as text, so a later
        // language change does not rename the seeded rows.
        Context context = WalletApplication.getAppContext();
        //breeds
        db.execSQL("INSERT INTO breeds ( uid , name)  VALUES " +
                "('default','" + context.getString(R.string.no_breed_selected).replace("'", "''") + "'), " +
                "('large_white','" + context.getString(R.string.breed_large_white).replace("'", "''") + "'), " +
                "('large_black','" + context.getString(R.string.breed_large_black).replace("'", "''") + "')," +
                "('saddleback','" + context.getString(R.string.breed_saddleback).replace("'", "''") + "')," +
                "('duroc','" + context.getString(R.string.breed_duroc).replace("'", "''") + "')," +
                "('other','" + context.getString(R.string.other_breed).replace("'", "''") + "')," +
                "('landrace','" + context.getString(R.string.breed_landrace).replace("'", "''") + "')");
        //default cattle
        db.execSQL("INSERT INTO pigs ( uid , tag_no , name , dob , gender , status , stage)  VALUES " +
                "('default','DEFAULT','Default','2020-06-30','default','active','defualt') ");
        //feed names
        db.execSQL("INSERT INTO feed_names ( uid , name)  VALUES " +
                "('default','" + context.getString(R.string.default_feed_name).replace("'", "''") + "')");
        //groups
        db.execSQL("INSERT INTO groups ( uid , name)  VALUES " +
                "('default','" + context.getString(R.string.pig_group).replace("'", "''") + "'), " +
                "('other','" + context.getString(R.string.other_group).replace("'", "''") + "')");
    }

    /**
     * Inserts into breeds, adding four rows whose uids differ from the seven in
     * initializeBreedsAndDefaultCattle, so both can run on one database without a UNIQUE conflict;
     * the names reuse existing breed strings with the same quote doubling.
     */
    static void initializeExpenseCategories(SQLiteDatabase db) {
        Context context = WalletApplication.getAppContext();
        //breeds
        db.execSQL("INSERT INTO breeds ( uid , name)  VALUES " +
                "('friesian','" + context.getString(R.string.breed_large_white).replace("'", "''") + "'), " +
                "('jersey','" + context.getString(R.string.breed_large_black).replace("'", "''") + "')," +
                "('ayrshire','" + context.getString(R.string.breed_saddleback).replace("'", "''") + "')," +
                "('guernsey','" + context.getString(R.string.breed_landrace).replace("'", "''") + "')");
    }

    /**
     * Called by SQLiteOpenHelper only when the file has no schema version yet; an existing
     * database goes through onUpgrade instead.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        createDatabaseTables(db);
    }

    /**
     * Runs on every open, after any onCreate or onUpgrade. foreign_keys is a per-connection SQLite
     * setting, so it has to be set on each open rather than once at creation.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        //enable foreign key constraints
        db.execSQL("PRAGMA foreign_keys=ON");
        // On API 28 and later the connection leaves write-ahead logging for SQLite's rollback
        // journal; older versions keep the mode the platform opened with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Each pass increments the version, reflectively calls the static
     * MigrationHelper.upgradeDbToVersionN(SQLiteDatabase) for that number, and takes the method's
     * return value, via toString, as the version now reached. From 3 to 5 the loop calls
     * upgradeDbToVersion4; if that returns 4 the next pass calls upgradeDbToVersion5, but if it
     * returns 5 the loop ends. A return value whose text is not an integer throws
     * NumberFormatException.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.i(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        Toast.makeText(WalletApplication.getAppContext(), "Upgrading database", Toast.LENGTH_SHORT).show();
        // A lower target is rejected before any migration method runs.
        if (oldVersion > newVersion) {
            throw new IllegalArgumentException("Database downgrades are not supported at the moment");
        }

        // Starts from the stored version; each pass below advances it by whatever the called
        // migration reports.
        int dbVersion = oldVersion;

        while (dbVersion < newVersion) {
            try {
                // invoke receives null as its target, so every upgrade method must be static; if
                // the method for any step is missing, the whole upgrade stops with an exception.
                Method upgradeMethod = MigrationHelper.class.getDeclaredMethod("upgradeDbToVersion" + (++dbVersion), SQLiteDatabase.class);
                dbVersion = Integer.parseInt(upgradeMethod.invoke(null, db).toString());
            } catch (NoSuchMethodException e) {
                final String errorMessage = String.format("Database upgrade method upgradeToVersion%d(SQLiteDatabase) definition not found ", newVersion);
                Log.e(LOG_TAG, errorMessage, e);
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                final String errorMessage = String.format("Database upgrade to version %d failed. The upgrade method is inaccessible ", newVersion);
                Log.e(LOG_TAG, errorMessage, e);
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the migration's own exception from the reflection wrapper so it becomes
                // the cause of the rethrown RuntimeException. SQLiteOpenHelper runs onUpgrade in a
                // transaction, so a throw here rolls back every step already applied in this call.
                throw new RuntimeException(e.getTargetException());
            }
        }
    }
}
