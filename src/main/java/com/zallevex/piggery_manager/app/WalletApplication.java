/*
 * Serves as the Android application object: it opens the app's SQLite database, keeps one of each
 * table adapter in static fields, and offers static helpers over the default SharedPreferences for
 * user, permission, subscription, sync and report settings. onCreate must run first, because it
 * sets the shared context that every helper reads and builds the adapters that setDefaultCurrency
 * then uses. It also shows the premium and renew dialogs, which pick titles, messages and button
 * labels from the stored user email and super-user flag. Finally it either enqueues or cancels the
 * daily stage-tracking job, both under the unique name "pig_status_worker", depending on a
 * preference.
 */
package com.zallevex.piggery_manager.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import model.Commodity;
import model.Money;

import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.DatabaseHelper;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.CommoditiesDbAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;
import com.zallevex.piggery_manager.db.adapter.ReminderAdapter;
import com.zallevex.piggery_manager.db.adapter.TipAdapter;
import com.zallevex.piggery_manager.jobs.StageTrackingJob;
import com.zallevex.piggery_manager.ui.sync.SignupActivity;
import com.zallevex.piggery_manager.ui.sync.SubscriptionActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hjq.toast.Toaster;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.multidex.MultiDexApplication;

/**
 * android application implementation for quick setup and initialisation of the app.
 */
public class WalletApplication extends MultiDexApplication implements Configuration.Provider {
    /**
     * Set once in onCreate; every preference helper below reads it, so any static call made before
     * the application is created fails on a null context.
     */
    private static Context appContext;
    /**
     * Kept so that a later initDatabase call can close the database it opened before building a
     * new helper.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * These adapters all wrap one SQLiteDatabase handle from initDatabase and are replaced
     * together whenever it runs again.
     */
    private static CommoditiesDbAdapter commoditiesDbAdapter;
    private static BreedAdapter breedAdapter;
    private static PigAdapter pigAdapter;
    private static MassEventAdapter massEventAdapter;
    private static FeedAdapter feedAdapter;
    private static EventAdapter eventAdapter;
    private static IncomeAdapter incomeAdapter;
    private static ExpenseAdapter expenseAdapter;
    private static IncomeCategoryAdapter incomeCategoryAdapter;
    private static ExpenseCategoryAdapter expenseCategoryAdapter;
    private static FeedNameAdapter feedNameAdapter;
    private static TipAdapter tipAdapter;
    private static ReminderAdapter reminderAdapter;
    private static ReducedFeedsAdapter reducedFeedsAdapter;
    private static GroupAdapter groupAdapter;
    public static long timestamp;
    /**
     * Permission labels passed to hasPermission, which looks for them as substrings of the stored
     * user_permissions string rather than as exact list entries. They are not final, so
     * reassigning one changes what later checks look for.
     */
    public static String viewFeedsPermission = "View & Add Feeds";
    public static String viewFarmSetupPermission = "View & Add Farm Setup";
    public static String viewIncomePermission = "View & Add Income";
    public static String viewExpensesPermission = "View & Add Expenses";
    public static String editRecordsPermission = "Edit Records";
    public static String deleteRecordsPermission = "Delete Records";
    public static String viewPigsReportPermission = "View Pigs Report";
    public static String viewTransactionsReportPermission = "View Transactions Report";
    public static String viewEventsReportPermission = "View Events Report";
    public static String viewFeedsReportPermission = "View Feeds Report";
    public static String viewInseminationTrackerPermission = "View Insemination Tracker";
    public static String viewPregnancyReportPermission = "View Pregnancy Report";
    public static String exportReportsPermission = "Export Reports";
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwqP0dhGlR25M/h+Hi1tlnbQS/sLpElEWM9FokeDBOUR1HbWedzCpks+JmFAwFHtd/hagIrZQPXY32hwZgtNDIVXgNzbV17fzM3dNBCJUct0NtPaoJRej7QHxSxWLUIj2TNF95WeRiOM6Hif0Pi5rH6qav0hP3MJO87st+OPj1H2MWxSSX2/eEUutQAmy81n6JHgJAXVRZ56ePe7aN8nNLPV9yUXmpex1GCttpudw1fIUQpVm2FmNut8UkShmdCR09rYOHOl5xT/pWj7e6SnvOzxgSnnYkLMSy9tauFbFWF4e85O0TnSiX5K+QQOmvdX6qytyPSM5F/T0utj9jMmLWwIDAQAB";

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used rather than this, so nothing stored statically is tied
        // to an activity.
        appContext = getApplicationContext();
        // The database must be open before setDefaultCurrency, which asks commoditiesDbAdapter for
        // the Commodity matching the currency code.
        initDatabase();
        // Reads the stored currency, or derives one from the locale on first launch, and writes it
        // back. This also sets the static Money and Commodity defaults on every launch.
        setDefaultCurrency(getDefaultCurrency());
        Toaster.init(this);
        // The preference defaults to true, so tracking is scheduled unless the user has turned it
        // off. Turning it off cancels any job left over from an earlier launch, using the same
        // unique name as scheduleStageTracking.
        if(isStageTrackingEnabled()){
            scheduleStageTracking();
        }else {
            WorkManager.getInstance(getAppContext()).cancelUniqueWork("pig_status_worker");
        }
    }

    /**
     * WorkManager initialises itself from this on first use when the library's start-up provider
     * has not run before onCreate (as under Robolectric).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void initDatabase() {
        // Closing the old helper's database first means re-running this method does not leave two
        // connections open. Adapters fetched before a re-run still point at the closed handle, so
        // callers should fetch adapters through the getters each time.
        if(databaseHelper!=null){
            databaseHelper.getReadableDatabase().close();
        }
        try {
            // Both branches build the helper with the same arguments, so a failure in the catch
            // branch propagates out of this method.
            databaseHelper = new DatabaseHelper(getAppContext(), "piggery_manager_db");
        } catch(Exception e) {
            databaseHelper = new DatabaseHelper(getAppContext(), "piggery_manager_db");
        }

        SQLiteDatabase database = null;
        try {
            // If the writable open throws SQLException, the failure goes to Crashlytics and Logcat
            // and a readable handle is used instead. The adapters are then built over whatever
            // handle was obtained.
            database = databaseHelper.getWritableDatabase();
        } catch (SQLException e) {
            // Log the exception message to Firebase Crashlytics
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            Log.e("WalletApplication", "Error getting database: " + e.getMessage());
            database = databaseHelper.getReadableDatabase();
        }

        // Every adapter gets the same handle, so they all share one connection and its
        // transactions.
        commoditiesDbAdapter = new CommoditiesDbAdapter(database);
        breedAdapter = new BreedAdapter(database);
        pigAdapter = new PigAdapter(database);
        feedAdapter = new FeedAdapter(database);
        feedNameAdapter = new FeedNameAdapter(database);
        reducedFeedsAdapter = new ReducedFeedsAdapter(database);
        eventAdapter = new EventAdapter(database);
        massEventAdapter = new MassEventAdapter(database);
        incomeAdapter = new IncomeAdapter(database);
        expenseAdapter = new ExpenseAdapter(database);
        expenseCategoryAdapter = new ExpenseCategoryAdapter(database);
        incomeCategoryAdapter = new IncomeCategoryAdapter(database);
        tipAdapter = new TipAdapter(database);
        reminderAdapter = new ReminderAdapter(database);
        groupAdapter = new GroupAdapter(database);
    }

    public static CommoditiesDbAdapter getCommoditiesDbAdapter() {
        return commoditiesDbAdapter;
    }

    public static BreedAdapter getBreedAdapter() {
        return breedAdapter;
    }

    public static PigAdapter getPigAdapter() {
        return pigAdapter;
    }

    public static FeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    public static ReducedFeedsAdapter getReducedFeedsAdapter(){return reducedFeedsAdapter;}

    public static EventAdapter getEventAdapter() {
        return eventAdapter;
    }

    public static MassEventAdapter getMassEventAdapter() {
        return massEventAdapter;
    }

    public static IncomeAdapter getIncomeAdapter() {
        return incomeAdapter;
    }

    public static IncomeCategoryAdapter getIncomeCategoryAdapter() {
        return incomeCategoryAdapter;
    }

    public static ExpenseAdapter getExpenseAdapter() {
        return expenseAdapter;
    }

    public static ExpenseCategoryAdapter getExpenseCategoryAdapter() {
        return expenseCategoryAdapter;
    }

    public static FeedNameAdapter getFeedNameAdapter() {
        return feedNameAdapter;
    }

    public static TipAdapter getTipAdapter() {
        return tipAdapter;
    }

    public static ReminderAdapter getReminderAdapter() { return reminderAdapter; }

    public static int getTotalPigCount() {
        // Counts through PigAdapter.getInstance() rather than the pigAdapter field set in
        // initDatabase.
        return PigAdapter.getInstance().getTotalCount();
    }

    public static boolean isPasscodeEnabled() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // False when the key was never written.
        return sp.getBoolean(appContext.getString(R.string.key_enable_passcode), false);
    }

    public static String getUserName() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_user_name), null);
    }

    public static String getUserEmail() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_user_email), null);
    }

    public static String getUserAvatar() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_user_avatar), null);
    }

    public static boolean hasUserRole() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Only the presence of a role matters here: an empty stored string still counts as having
        // one. shouldShowAds treats an empty role as blank through Utils2.isBlank.
        return sp.getString(appContext.getString(R.string.key_user_role), null) != null;
    }

    public static boolean isSubscriptionWebActive() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getBoolean(appContext.getString(R.string.key_subscription_web_active), false);
    }

    public static String getLastRefreshDate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_last_refresh_date), null);
    }

    public static String getFirstOpenTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // On the first call the current epoch milliseconds are stored as a string, and every later
        // call returns that same stored value. apply() writes asynchronously, but the in-memory
        // preferences already hold the value for the next read.
        String firstTime = sp.getString(appContext.getString(R.string.key_first_open_time), null);
        if(firstTime == null){
            firstTime = String.valueOf(new Date().getTime());
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            editor.putString(appContext.getString(R.string.key_first_open_time), firstTime);
            editor.apply();
        }
        return firstTime;
    }

    public static String getLogoPath() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_logo_path), null);
    }

    /**
     * Defaults to true for a missing key, so a flag nobody has written reads as enabled.
     */
    public static boolean getBooleanPref(int key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getBoolean(appContext.getString(key), true);
    }

    public static String getStringPref(int key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Defaults to null, unlike getSubscriptionStatus, which defaults to an empty string.
        return sp.getString(appContext.getString(key),null);
    }

    public static String getSubscriptionToken() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_subscription_token), null);
    }

    public static String getSubscriptionStatus() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        // Returns "" rather than null when unset, so callers can compare it without a null check.
        return sp.getString(getAppContext().getString(R.string.key_subscription_status), "");
    }

    /**
     * With no role (by Utils2.isBlank), only the enable_ads preference decides, and it defaults to
     * true. With a role, ads show only if that preference is true and the web subscription is not
     * active.
     */
    public static boolean shouldShowAds() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        String role = sp.getString(appContext.getString(R.string.key_user_role), null);
        // setOnetimePurchase(true) stores false under this key, which turns ads off in both
        // branches below.
        boolean shouldShowAds = sp.getBoolean(appContext.getString(R.string.key_enable_ads), true);
        if (Utils2.isBlank(role)) {
            return shouldShowAds;
        } else {
            // For example, a role with enable_ads true and the web subscription active gives
            // false, while the same role with the subscription inactive gives true.
            if (!shouldShowAds) return false;
            else return !isSubscriptionWebActive();
        }
    }

    public static boolean isSuperUser() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getBoolean(appContext.getString(R.string.key_is_super_user), false);
    }

    public static boolean isStageTrackingEnabled() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        return sp.getBoolean(getAppContext().getString(R.string.key_enable_stage_tracking), true);
    }

    public static boolean hasPermission(String permission) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Three cases grant a permission: no role is stored at all, the super-user flag is set, or
        // the permissions string contains the label. So a device with no role stored passes every
        // check.
        String role = sp.getString(appContext.getString(R.string.key_user_role), null);
        String userPermissions = sp.getString(appContext.getString(R.string.key_user_permissions), "");
        boolean isSuperUser = sp.getBoolean(appContext.getString(R.string.key_is_super_user), false);
        // contains is a plain substring test on the stored text, so there is no list parsing. The
        // check is case-sensitive and matches the label anywhere in the stored string.
        return role == null || isSuperUser || userPermissions.contains(permission);
    }

    public static void markPremiumToday() {
        // The date is stored as yyyy-MM-dd in the default time zone, and isPremiumToday compares
        // strings in the same format. A mark made at 23:59 therefore stops matching one minute
        // later, at midnight.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = dateFormat.format(cal.getTime());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_premium_today), today);
        editor.apply();
    }

    public static boolean isPremiumToday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = dateFormat.format(cal.getTime());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        String premiumToday = sp.getString(appContext.getString(R.string.key_premium_today), null);
        // No mark has been made yet, so the user counts as not premium today.
        if (premiumToday == null) return false;
        return today.equals(premiumToday);
    }

    public static void markSubscriptionChecked() {
        // This follows the same day-string pattern as markPremiumToday, but under the
        // subscription-checked key. That lets a caller limit the subscription check to once per
        // calendar day.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = dateFormat.format(cal.getTime());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_subscription_checked_date), today);
        editor.apply();
    }

    public static boolean isSubscriptionCheckedToday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = dateFormat.format(cal.getTime());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        String subscriptionCheckedDate = sp.getString(appContext.getString(R.string.key_subscription_checked_date), null);
        // With no stored date the check counts as not done, so the first run on a device always
        // checks.
        if (subscriptionCheckedDate == null) return false;
        return today.equals(subscriptionCheckedDate);
    }

    public static void markSynced() {
        // Records only the day of the sync and not the time, so isSyncedToday stays true for the
        // rest of that local day.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = dateFormat.format(cal.getTime());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_synced_today), today);
        editor.apply();
    }

    public static boolean isSyncedToday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = dateFormat.format(cal.getTime());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        String syncedToday = sp.getString(appContext.getString(R.string.key_synced_today), null);
        if (syncedToday == null) return false;
        return today.equals(syncedToday);
    }

    public static String getGestationPeriod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Returned as a string, so callers must parse it. The default "114" applies until the
        // preference is written.
        return  sp.getString(appContext.getString(R.string.key_gestation_period), "114");
    }

    public static String getWeanAge() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // String default "3", which callers parse themselves.
        return  sp.getString(appContext.getString(R.string.key_wean), "3");
    }

    public static String getHeatCycle() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // String default "21", which callers parse themselves.
        return sp.getString(appContext.getString(R.string.key_heat_cycle), "21");
    }

    public static String getMonthlyPrice() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Holds a display string rather than a number, and setMonthlyPrice overwrites it.
        // showRenewDialog formats it straight into the dialog message.
        return sp.getString(appContext.getString(R.string.key_monthly_price), "$7.99");
    }

    public static String getYearlyPrice() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The default text includes a savings note and is shown to the user as-is through
        // showRenewDialog.
        return sp.getString(appContext.getString(R.string.key_yearly_price), "$79.99  - Save 17%!");
    }

    public static void setMonthlyPrice(String monthlyPrice) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_monthly_price), monthlyPrice);
        editor.apply();
    }

    public static void setYearlyPrice(String yearlyPrice) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_yearly_price), yearlyPrice);
        editor.apply();
    }

    /**
     * Bundles the two price strings, stored or default, under the keys monthly_price and
     * yearly_price.
     */
    public static HashMap<String, Object> getPriceMap() {
        HashMap<String, Object> priceMap = new HashMap<>();
        priceMap.put("monthly_price", getMonthlyPrice());
        priceMap.put("yearly_price", getYearlyPrice());
        return priceMap;
    }

    public static void showSubscriptionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A blank email selects the premium-feature title; a stored email selects the
        // renew-account title.
        builder.setTitle(context.getString(Utils2.isBlank(getUserEmail()) ? R.string.title_premium_feature : R.string.title_renew_account));
        builder.setMessage(Utils2.fromHtmlCompat(context.getString(R.string.message_unlimited_cattle)));
        builder.setCancelable(true);

        builder.setNegativeButton(R.string.label_dismiss, (dialog, id) -> cancelDialog(dialog, id));

        // The positive label has three cases: no email gives farm_account, an email plus super
        // user gives title_renew_subscription, and an email without super user gives okay. In that
        // last case openSubscriptionScreen returns early, so okay only closes the dialog.
        builder.setPositiveButton((Utils2.isBlank(getUserEmail()) ? R.string.farm_account : (isSuperUser() ? R.string.title_renew_subscription : R.string.okay)), (dialog, id) -> openSubscriptionScreen(context,dialog,id));

        Dialog dialog = builder.create();
        // Styling waits for the show callback because AlertDialog buttons are only available from
        // getButton once the dialog is shown.
        dialog.setOnShowListener((dialog1) -> styleDialogButtons(context, dialog1));
        dialog.show();
    }
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private static void openSubscriptionScreen(final Context context, DialogInterface dialog, int id) {
        dialog.cancel();
        // Users with an email who are not super users are not sent to SubscriptionActivity. Only
        // users without an email, or super users, reach the launch below.
        if (!Utils2.isBlank(getUserEmail()) && !isSuperUser()) {
            return;
        }
        Intent intent = new Intent(context, SubscriptionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the screen start even when the context passed in is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void styleDialogButtons(final Context context, DialogInterface dialog1) {
        AlertDialog alertDialog = (AlertDialog) dialog1;
        // The negative (dismiss) button gets the danger colour and the positive button the neutral
        // colour, both with white text and without forced capitals.
        final Button okButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        okButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        final Button subscribeButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        subscribeButton.setBackgroundColor(context.getResources().getColor(R.color.neutral_button_color));
        okButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        subscribeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        okButton.setAllCaps(false);
        subscribeButton.setAllCaps(false);
        // New LinearLayout params replace the positive button's existing layout params and set
        // 20-pixel left and right margins. This spaces it from the dismiss button.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        subscribeButton.setLayoutParams(params);
    }

    public static void showRenewDialog(final Context context) {
        // With the web subscription active but no email stored, the user goes straight to
        // SignupActivity and no dialog appears. Unlike the subscription launch further down, no
        // FLAG_ACTIVITY_NEW_TASK is added here, so this start depends on the context being able to
        // launch activities itself.
        if(isSubscriptionWebActive() && Utils2.isBlank(getUserEmail())){
            context.startActivity(new Intent(context, SignupActivity.class));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(Utils2.isBlank(getUserEmail()) ? R.string.title_premium_feature : R.string.title_renew_account));
        // The message template depends on whether an email is stored. Either template is filled
        // with the monthly and yearly price strings as two format arguments, then rendered as
        // HTML.
        builder.setMessage(Utils2.fromHtmlCompat(Utils2.isBlank(getUserEmail()) ? String.format(context.getString(R.string.message_premium_feature), getMonthlyPrice(), getYearlyPrice()) : String.format(context.getString(R.string.message_renew_account), getMonthlyPrice(), getYearlyPrice()) ));
        builder.setCancelable(true);

        builder.setNegativeButton(R.string.label_dismiss, (dialog, id) -> dismissDialog(dialog, id));

        // The button labels and the early return in openRenewSubscriptionScreen follow the same
        // three cases as showSubscriptionDialog.
        builder.setPositiveButton((Utils2.isBlank(getUserEmail()) ? R.string.farm_account : (isSuperUser() ? R.string.title_renew_subscription : R.string.okay)), (dialog, id) -> openRenewSubscriptionScreen(context,dialog,id));

        Dialog dialog = builder.create();
        dialog.setOnShowListener((dialog1) -> styleRenewDialogButtons(context, dialog1));
        dialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private static void openRenewSubscriptionScreen(final Context context,DialogInterface dialog, int id) {
        dialog.cancel();
        // This repeats the rule in openSubscriptionScreen: users with an email who are not super
        // users only get the dialog closed.
        if (!Utils2.isBlank(getUserEmail()) && !isSuperUser()) {
            return;
        }
        Intent intent = new Intent(context, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Differs from styleDialogButtons only in the positive button's background, which uses
     * theme_primary instead of the neutral colour.
     */
    private static void styleRenewDialogButtons(final Context context, DialogInterface dialog1) {
        AlertDialog alertDialog = (AlertDialog) dialog1;
        final Button okButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button subscribeButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setBackgroundColor(context.getResources().getColor(R.color.danger_button_color));
        okButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        subscribeButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        okButton.setAllCaps(false);
        subscribeButton.setAllCaps(false);
        subscribeButton.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        subscribeButton.setLayoutParams(params);
    }

    public static java.util.Locale getLocale() {
        // Starts from the JVM default locale and rewrites a few country codes before the locale is
        // used for Currency lookup. For example, en_UK becomes en_GB, so Currency.getInstance
        // receives a country it recognises.
        java.util.Locale locale = java.util.Locale.getDefault();

        if (locale.getCountry().equals("UK")) {
            locale = new java.util.Locale(locale.getLanguage(), "GB");
        }

        if (locale.getCountry().equals("LG")) {
            locale = new java.util.Locale(locale.getLanguage(), "ES");
        }

        if (locale.getCountry().equals("en")) {
            locale = Locale.US;
        }

        return locale;
    }

    public static String getDefaultCurrency() {
        // A stored preference always wins over the locale. The locale's currency is only the
        // default when nothing is stored; for example, de_DE with no stored value yields EUR.
        java.util.Locale locale = getLocale();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        String localeCurrencyCode;
        try {
            Currency currency = Currency.getInstance(locale);
            localeCurrencyCode = currency.getCurrencyCode();
        } catch (Throwable e) {
            String fallbackCurrencyCode;
            try {
                Log.e(appContext.getString(R.string.app_name), "" + e.getMessage());
            } finally {
                fallbackCurrencyCode = sp.getString(appContext.getString(R.string.key_default_currency), "USD");
            }
            return fallbackCurrencyCode;
        }
        return sp.getString(appContext.getString(R.string.key_default_currency), localeCurrencyCode);
    }

    public static void setDefaultCurrency(String currencyCode) {
        // The preference is written first, and then the static Money and Commodity defaults are
        // updated so the rest of the process sees the new currency. commoditiesDbAdapter must
        // already exist, which onCreate ensures by calling initDatabase first.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(getAppContext().getString(R.string.key_default_currency), currencyCode).apply();

        Money.DEFAULT_CURRENCY_CODE = currencyCode;
        Commodity.DEFAULT_COMMODITY = commoditiesDbAdapter.getCommodity(currencyCode);
    }

    public static String getDefaultAgeDisplay() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // This group of getters returns report-period and display option keys as stored strings,
        // each with a fixed default when unset.
        return sp.getString(appContext.getString(R.string.key_default_age_display), "normal");
    }

    public static String getDefaultTransactionsReportPeriod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_default_transactions_report_period), "group_by_month");
    }

    public static String getDefaultInseminationReportPeriod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_default_insemination_report_period), "due_21_days");
    }

    public static String getDefaultFeedsReportPeriod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        return sp.getString(getAppContext().getString(R.string.key_default_feeds_report_period), "group_by_month");
    }

    public static String getDefaultWeightReportPeriod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_default_weight_report_period), "group_by_12_months");
    }

    public static String getDefaultEventsReportPeriod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_default_events_report_period), "group_by_month");
    }

    public static String getDefaultRecordsPeriod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.getString(appContext.getString(R.string.key_default_records_period), "group_by_12_months");
    }

    public static void setOnetimePurchase(boolean value) {
        System.out.println("OnetimePurchase status ============"+value);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // The stored flag is the inverse of the argument: a one-time purchase (true) writes
        // enable_ads false. That is what shouldShowAds reads.
        editor.putBoolean(appContext.getString(R.string.key_enable_ads), !value);
        editor.apply();
    }

    public static void setSubscriptionWebActive(boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(appContext.getString(R.string.key_subscription_web_active), value);
        editor.apply();
    }

    public static String getAuthToken() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        String token = sp.getString(appContext.getString(R.string.key_token), null);
        String authToken = null;
        // Adds the Bearer scheme prefix for use as an Authorization header value. The result is
        // null when no token is stored, so callers must handle a missing header.
        if(token!=null) authToken = "Bearer "+token;
        return authToken;
    }

    public static void setSubscriptionStatus(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_subscription_status), value);
        editor.apply();
    }

    public static void removeBooleanPref(int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // Writes false rather than removing the key. This matters because getBooleanPref defaults
        // to true, so a removed key would read as true while this stored false reads as false.
        editor.putBoolean(appContext.getString(value), false);
        editor.apply();
    }

    public static void setSubscriptionToken(String value) {
        System.out.println("Setting subscription token status ============");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_subscription_token), value);
        editor.apply();
    }

    public static void setSyncError(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // The preference key is the text of R.string.sync_error; its value is whatever string the
        // caller passes, and null is allowed.
        editor.putString(appContext.getString(R.string.sync_error), value);
        editor.apply();
    }

    public static void setSyncFailedIds(String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.sync_failed_ids), value);
        editor.apply();
    }

    public static void saveLastRefreshDate() {
        final Date date = new Date();
        // The format has no year and uses the default locale's month names. The stored value is
        // meant for display, and getLastRefreshDate returns it unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
        String lastRefreshDate = formatter.format(date);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(R.string.key_last_refresh_date), lastRefreshDate);
        editor.apply();
    }

    public static void setStringPref( int key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(appContext.getString(key), value);
        editor.apply();
    }

    public static GroupAdapter getGroupAdapter() {
        return groupAdapter;
    }

    void scheduleStageTracking() {
        // No charging requirement is set, so the job may run on battery.
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(false)
                .build();

        // A daily period; WorkManager decides exactly when in each period the job runs.
        PeriodicWorkRequest dailyWork = new PeriodicWorkRequest.Builder(
                StageTrackingJob.class, 1, TimeUnit.DAYS)
                .setConstraints(constraints)
                .build();

        // KEEP leaves an already-enqueued job with this name in place, so calling this on every
        // launch does not restart its period. The name matches the one cancelled in onCreate when
        // tracking is off.
        WorkManager.getInstance(getAppContext())
                .enqueueUniquePeriodicWork(
                        "pig_status_worker",
                        ExistingPeriodicWorkPolicy.KEEP,
                        dailyWork
                );
    }
}
