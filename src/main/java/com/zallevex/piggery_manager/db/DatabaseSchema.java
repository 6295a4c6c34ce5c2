/*
 * Defines the SQLite table, column and index names used by the database layer, plus the schema
 * version. Shared column names live in two interfaces, and each table's entry class implements
 * them, so every entry class inherits `_ID`, `uid`, `created_at` and `modified_at`. Entry classes
 * that also implement `SyncColumns` inherit `sync_status`. Migration code builds its DDL from
 * these constants, so renaming one changes the SQL that upgrades emit.
 */
package com.zallevex.piggery_manager.db;

import android.provider.BaseColumns;

/**
 * Every member is a static constant or a nested type, and the upgrade steps in `MigrationHelper`
 * reach them as `DatabaseSchema.XEntry.NAME`.
 */
public class DatabaseSchema {


    /**
     * The private constructor blocks instantiation, because the class holds constants only.
     */
    private DatabaseSchema() {
    }

    /**
     * This matches the value returned by the last upgrade step, `upgradeDbToVersion7`. Raising it
     * means adding a matching `upgradeDbToVersionN` that brings older databases to the same
     * columns.
     */
    public static final int DATABASE_VERSION =7;

    /**
     * Extending `BaseColumns` adds the `_ID` ("_id") and `_COUNT` constants, so each entry class
     * can use `_ID` as its autoincrement primary key name.
     */
    public interface CommonColumns extends BaseColumns {
        public static final String UID = "uid";
        public static final String CREATED_AT = "created_at";
        public static final String MODIFIED_AT = "modified_at";
    }

    /**
     * Kept separate from `CommonColumns` so a table can opt into the sync status column.
     * Migrations give it a default of the `NOT_SYNCED` enum name.
     */
    public interface SyncColumns {
        public static final String SYNC_STATUS = "sync_status";
    }


    /**
     * Implements only `CommonColumns`, so unlike the other entry classes it has no `SYNC_STATUS`
     * constant.
     */
    public static abstract class CommodityEntry implements CommonColumns {
        public static final String TABLE_NAME = "commodities";
        public static final String COLUMN_CUSIP = "cusip";
        public static final String COLUMN_SMALLEST_FRACTION = "fraction";
        public static final String COLUMN_NAMESPACE = "namespace";
        public static final String COLUMN_MNEMONIC = "mnemonic";
        public static final String COLUMN_LOCAL_SYMBOL = "local_symbol";
        public static final String COLUMN_FULLNAME = "fullname";
        public static final String COLUMN_QUOTE_FLAG = "quote_flag";

        /**
         * Resolves to "commodities_uid_index", the same table-prefix pattern most other entries
         * use.
         */
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * Column names are plain strings, not qualified by table, so `LITTER_NO` and `FATHER_TAG` hold
     * the same text here and in `EventEntry`.
     */
    public static abstract class PigEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "pigs";
        public static final String NAME = "name";
        public static final String TAG_NO = "tag_no";
        public static final String MOTHER_TAG = "mother_tag";
        public static final String FATHER_TAG = "father_tag";
        public static final String DOB = "dob";
        public static final String BREED_ID = "breed_id";
        public static final String NOTES = "notes";
        public static final String GENDER = "gender";
        public static final String IS_FAVORITE = "is_favorite";
        public static final String STATUS = "status";
        public static final String ADD_CASE = "add_case";
        public static final String DELETE_CASE = "delete_case";
        public static final String DELETE_DATE = "delete_date";
        public static final String DELETE_REASON = "delete_reason";
        public static final String FARM_ENTRY_DATE = "farm_entry_date";
        public static final String WEIGHT = "weight";
        public static final String IMAGE = "image";
        public static final String STAGE = "stage";
        public static final String SECOND_STAGE = "second_stage";
        public static final String LITTER_NO = "litter_no";
        /**
         * The version 7 migration adds this column as an integer defaulting to 0, and adds
         * `GROUP_ID` as text defaulting to an empty string.
         */
        public static final String SALE_AMOUNT = "sale_amount";
        public static final String GROUP_ID = "group_id";


        /**
         * Written as a literal rather than built from `TABLE_NAME`, so renaming the table leaves
         * this index name unchanged.
         */
        public static final String INDEX_UID = "pig_uid_index";
    }

    public static abstract class BreedEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "breeds";
        public static final String NAME = "name";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * The table is created by the version 7 migration, which also inserts two rows whose uids are
     * "default" and "other".
     */
    public static abstract class GroupEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "groups";
        public static final String NAME = "name";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    /**
     * Several of these columns were added by later migrations rather than at table creation, so
     * rows from older databases carry the defaults those steps set.
     */
    public static abstract class EventEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "events";
        public static final String PIG_ID = "pig_id";
        public static final String NAME = "name";
        public static final String NOTES = "notes";
        public static final String DATE = "date";
        public static final String TYPE = "type";
        public static final String VACCINATION = "vaccination";
        public static final String SYMPTOMS = "symptoms";
        public static final String DIAGNOSIS = "diagnosis";
        public static final String LITTER_NO = "litter_no";
        /**
         * Added, together with `LITTER_NO`, as varchar(255) in the version 5 step.
         */
        public static final String FATHER_TAG = "father_tag";
        public static final String TREATED_BY = "treated_by";
        public static final String SEMEN = "semen";
        public static final String WEIGHED_RESULT = "weighed_result";
        public static final String NAME_OF_TECHNICIAN = "name_of_technician";
        /**
         * Added, with `DELIVERY_DATE`, as DATE columns in the version 3 step.
         */
        public static final String SERVICE_DATE = "service_date";
        public static final String DELIVERY_DATE = "delivery_date";
        /**
         * Added as a DATE column in the version 6 step.
         */
        public static final String RETURN_DATE = "return_date";
        /**
         * Added in the version 2 step as an integer defaulting to 0, so events that existed before
         * it read 0.
         */
        public static final String KIDS_TOTAL = "kids_total";
        public static final String CALF_TAG_NO = "calf_tag_no";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class MassEventEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "mass_events";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String VACCINATION = "vaccination";
        public static final String DATE = "date";
        public static final String NOTES = "notes";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class ExpenseEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "expenses";

        public static final String NAME = "name";
        public static final String RECEIPT_NO = "receipt_no";
        public static final String CATEGORY_ID = "expense_category_id";
        public static final String FEED_ID = "feed_id";
        public static final String AMOUNT = "amount";
        public static final String NOTES = "notes";
        public static final String DATE = "date";
        public static final String TYPE = "type";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class IncomeEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "incomes";
        public static final String NAME = "name";
        public static final String RECEIPT_NO = "receipt_no";
        public static final String TYPE = "type";
        public static final String AMOUNT = "amount";
        public static final String CATEGORY_ID = "income_category_id";
        public static final String NOTES = "notes";
        public static final String DATE = "date";
        /**
         * Added in the version 7 step as varchar(255) defaulting to an empty string, so older
         * incomes have "" rather than NULL.
         */
        public static final String PIG_ID = "pig_id";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class ExpenseCategoryEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "expense_categories";
        public static final String NAME = "name";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class IncomeCategoryEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "income_categories";
        public static final String NAME = "name";
        public static final String FAKE = "fake";

        public static final String INDEX_UID = TABLE_NAME + "_categories_uid_index";
    }

    public static abstract class TipEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "tips";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String DATE = "date";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class FeedEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "feeds";
        public static final String FEED_NAME_ID = "feed_name_id";
        public static final String QUANTITY = "quantity";
        public static final String DESCRIPTION = "description";
        public static final String DATE = "date";
        public static final String PRICE = "price";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";

    }

    public static abstract class FeedNameEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "feed_names";
        public static final String NAME = "name";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }

    public static abstract class ReducedFeedEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "reduced_feeds";
        public static final String FEED_NAME_ID = "feed_name_id";
        public static final String QUANTITY = "quantity";
        public static final String DESCRIPTION = "description";
        public static final String REMARK = "remark";
        public static final String FED_BY = "fed_by";
        public static final String DATE = "date";

        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }


    /**
     * The version 4 step creates this table from these constants with a unique, non-null uid and a
     * unique index on it.
     */
    public static abstract class ReminderEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "reminders";
        public static final String TITLE = "title";

        public static final String MESSAGE = "message";
        public static final String DATE = "date";
        public static final String TIME = "time";
        public static final String REPEAT = "repeat";
        public static final String REPEAT_NO = "repeat_no";
        public static final String REPEAT_TYPE = "repeat_type";
        public static final String ACTIVE = "active";
        /**
         * Added in the version 5 step as an integer defaulting to 0, so reminders created before
         * then hold 0.
         */
        public static final String NEXT_FIRE_TIME = "next_fire_time";
        public static final String INDEX_UID = TABLE_NAME + "_uid_index";
    }


}
