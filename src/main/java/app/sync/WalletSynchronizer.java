/*
 * Keeps a local farm database and a remote farm service in step through one chain of asynchronous
 * calls, steered by shared preferences that hold the auth token, per-type cursors and first-sync
 * flags. sync starts with syncFarm, which fetches farm info, stores it, checks user status and
 * subscription, and for superusers first pushes local farm settings through updateFarmSettings.
 * pullDeletions then applies remote deletions and hands off to a fixed sequence in which each
 * record type is uploaded, then pulled page by page, before the next type starts: groups, breeds,
 * feed names, feeds, reduced feeds, pigs, expense categories, income categories, incomes,
 * expenses, events and mass events. Each step starts the next from inside its success callback, so
 * the order is set only by those calls, and any error, exception or blocking condition ends the
 * chain at that step. The progress dialog, the context and the adapter singletons are shared by
 * every step.
 */
package app.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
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
import com.zallevex.piggery_manager.ui.sync.FarmAccountActivity;
import com.zallevex.piggery_manager.ui.sync.LoginActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import request.CategoryDeleteRequest;
import response.DeletionsResponse;
import response.FarmInfo;
import response.RecordSyncResult;

import paging.Page;

import farm.model.Breed;
import farm.model.BreedingRecord;
import farm.model.Cattle;
import farm.model.ExpenseRecord;
import farm.model.FarmSettings;
import farm.model.FeedName;
import farm.model.FeedPurchase;
import farm.model.FeedingRecord;
import farm.model.Group;
import farm.model.IncomeRecord;
import farm.model.NameUidRecord;
import farm.model.VaccinationRecord;

import java.util.ArrayList;
import java.util.List;

// Runs the farm sync chain: deletions first, then each record type is uploaded and pulled in turn.
public class WalletSynchronizer {
    /**
     * Used for preferences, strings and starting activities; recreateActivity and logout also cast
     * it to Activity, so it must be an Activity whenever those paths run.
     */
    Context context;
    /**
     * One dialog for the whole chain: showProgress opens it in syncFarm, later steps only change
     * its message, and dismissProgress closes it when the chain stops or finishes.
     */
    ProgressDialog progressDialog;
    /**
     * Public so the owner can stop the chain's UI effects. While true, showProgress does not open
     * the dialog and recreateActivity does nothing. syncFarm, updateFarmSettings and uploadPigs also
     * skip opening FarmAccountActivity.
     */
    public boolean cancelled = false;
    /**
     * When true, a blocked sync opens FarmAccountActivity instead of recreating the activity, and
     * logout leaves the current activity running rather than finishing it.
     */
    private boolean keepActivity;

    /**
     * Adapter singletons, fetched once in the constructor; each upload and pull step writes
     * through the one adapter for its record type, and pullDeletions uses all twelve.
     */
    private BreedAdapter breedAdapter;
    private PigAdapter pigAdapter;
    private FeedAdapter feedAdapter;
    private ExpenseCategoryAdapter expenseCategoryAdapter;
    private IncomeCategoryAdapter incomeCategoryAdapter;
    private IncomeAdapter incomeAdapter;
    private ExpenseAdapter expenseAdapter;
    private EventAdapter eventAdapter;
    private MassEventAdapter massEventAdapter;
    private FeedNameAdapter feedNameAdapter;
    private ReducedFeedsAdapter reducedFeedsAdapter;
    private GroupAdapter groupAdapter;

    /**
     * Only collects references and adapter instances; no request is sent until sync or one of the
     * step methods is called.
     */
    public WalletSynchronizer(Context context, ProgressDialog progressDialog, boolean keepActivity) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.keepActivity = keepActivity;

        breedAdapter = BreedAdapter.getInstance();
        pigAdapter = PigAdapter.getInstance();
        feedAdapter = FeedAdapter.getInstance();
        expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
        incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
        incomeAdapter = IncomeAdapter.getInstance();
        expenseAdapter = ExpenseAdapter.getInstance();
        eventAdapter = EventAdapter.getInstance();
        massEventAdapter = MassEventAdapter.getInstance();
        feedNameAdapter = FeedNameAdapter.getInstance();
        reducedFeedsAdapter = ReducedFeedsAdapter.getInstance();
        groupAdapter = GroupAdapter.getInstance();
    }

    /**
     * Copies server farm info into default shared preferences and sets the web subscription flag
     * on WalletApplication directly, outside the editor.
     */
    public static void saveFarmPreferences(FarmInfo farmInfo) {
        Context context = WalletApplication.getAppContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Breeding settings are overwritten for ordinary users on every refresh, but for a
        // superuser only until a last refresh date exists, so a superuser's local values survive
        // and updateFarmSettings later pushes them to the server.
        if (!WalletApplication.isSuperUser() || Utils2.isBlank(WalletApplication.getLastRefreshDate())) {
            String gestationPeriod = String.valueOf(farmInfo.getGestationPeriod());
            String heatCycle = String.valueOf(farmInfo.getHeatCycle());
            String wean = String.valueOf(farmInfo.getWeanMonths());

            editor.putBoolean(context.getString(R.string.key_enable_stage_tracking), farmInfo.isStageTrackingEnabled());
            // A zero or blank value falls back to a default: a gestation period of 0 is stored as
            // "114", while 120 is stored as "120"; heat cycle and wean age below use "21" and "3"
            // the same way.
            editor.putString(context.getString(R.string.key_gestation_period), Utils2.isBlank(gestationPeriod) || "0".equals(gestationPeriod) ? "114" : gestationPeriod);
            editor.putString(context.getString(R.string.key_heat_cycle), Utils2.isBlank(heatCycle) || "0".equals(heatCycle) ? "21" : heatCycle);
            editor.putString(context.getString(R.string.key_wean), Utils2.isBlank(wean) || "0".equals(wean) ? "3" : wean);
        }

        // Farm, user and subscription fields are written on every call, whoever the user is.
        editor.putString(context.getString(R.string.key_farm_name), farmInfo.getFarmName());
        editor.putString(context.getString(R.string.key_farm_contact), farmInfo.getFarmContact());
        editor.putString(context.getString(R.string.key_farm_country), farmInfo.getFarmCountry());
        editor.putString(context.getString(R.string.key_user_name), farmInfo.getUserName());
        editor.putString(context.getString(R.string.key_user_status), farmInfo.getUserStatus());
        editor.putString(context.getString(R.string.key_user_email), farmInfo.getUserEmail());
        editor.putString(context.getString(R.string.key_user_avatar), farmInfo.getUserAvatar());
        editor.putString(context.getString(R.string.key_user_role), farmInfo.getUserRole());
        editor.putString(context.getString(R.string.key_user_permissions), farmInfo.getUserPermissions());
        editor.putString(context.getString(R.string.key_subscription_status), farmInfo.getSubscriptionStatus());
        // Not part of the editor batch, so it takes effect even before apply runs below.
        WalletApplication.setSubscriptionWebActive(farmInfo.isSubscriptionActive());

        // A superuser's currency is left as set on the device, since updateFarmSettings sends it
        // to the server.
        if (!WalletApplication.isSuperUser()) editor.putString(context.getString(R.string.key_default_currency), farmInfo.getDefaultCurrency());

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so later reads in the chain already see the new values.
        editor.apply();
    }

    /**
     * Refreshes only the subscription status and flag from the server, sending the stored
     * subscription token; it starts no sync chain.
     */
    public static void fetchFarmInfo(Context context) {
        FarmSettings farmSettings = new FarmSettings();
        farmSettings.setSubscriptionToken(WalletApplication.getSubscriptionToken());

        ApiClient.getInstance().getService().checkSubscription(WalletApplication.getAuthToken(), farmSettings).enqueue(new ApiCallback<FarmInfo>(context, false) {
            @Override
            public void onSuccess(FarmInfo farmInfo) {
                WalletApplication.setSubscriptionWebActive(farmInfo.isSubscriptionActive());
                WalletApplication.setSubscriptionStatus(farmInfo.getSubscriptionStatus());
            }

            @Override
            public void onError(String msg) {
                // An "Unauthenticated." reply clears the stored token and farm name but, unlike
                // logout, opens no login screen.
                if (msg.equals("Unauthenticated.")) clearSession(context, true);
            }
        });
    }

    /**
     * Nulls the token and farm name in default shared preferences; the forceLogin argument does
     * not change what this method does.
     */
    public static void clearSession(Context context, boolean forceLogin) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_token), null);
        editor.putString(context.getString(R.string.key_farm_name), null);
        editor.apply();
    }

    /**
     * Pulls incomes after uploadIncomes, then moves on to uploadExpenses once the server reports
     * the last page.
     */
    public void pullIncomes() {
        showProgressMessage("Getting incomes ....");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_incomes);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_incomes);

        // The stored cursor has the form "cursor__true", so "abc__true" is sent as "abc" and
        // "true"; with nothing stored both are sent empty. On a first sync the ids already synced
        // locally go along with it, and an empty string otherwise.
        ApiClient.getInstance().getService().getIncomes(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedIncomeIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<IncomeRecord>>(context) {
            @Override
            public void onSuccess(Page<IncomeRecord> incomesPage) {
                List<IncomeRecord> incomes = incomesPage.getItems();
                String cursor = incomesPage.getCursor();

                try {
                    incomeAdapter.insertOrUpdate(incomes);

                    // The first-sync flag and stored cursor change only when the last page
                    // arrives; until then each page calls this method again, and the request is
                    // rebuilt from the preferences as they stand.
                    if (incomesPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_incomes);
                        // Saved in the "cursor__true" form that the next call splits on "__".
                        WalletApplication.setStringPref(R.string.key_last_sync_incomes, cursor + "__true");
                        // Hands off to the next type in the chain; this is the only place
                        // uploadExpenses is reached from.
                        uploadExpenses();
                    } else pullIncomes();


                } catch (Exception e) {

                    // A failure while saving the page is reported to Crashlytics and ends the
                    // chain without saving a cursor, so the next sync asks again from the
                    // previously stored one.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    dismissProgress();
                    recreateActivity();
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Final pull of the chain, reached from uploadMassEvents; its last page finishes the whole
     * sync.
     */
    public void pullMassEvents() {
        showProgressMessage("Getting mass events ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_mass_events);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_mass_events);

        ApiClient.getInstance().getService().getMassEvents(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedMassEventIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<VaccinationRecord>>(context) {
            @Override
            public void onSuccess(Page<VaccinationRecord> massEventsPage) {
                List<VaccinationRecord> events = massEventsPage.getItems();
                String cursor = massEventsPage.getCursor();

                try {
                    massEventAdapter.insertOrUpdate(events);

                    // Completion path: besides the mass-event cursor, it stores the last refresh
                    // date, which saveFarmPreferences checks to decide whether a superuser's
                    // breeding settings are overwritten.
                    if (massEventsPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_mass_events);
                        WalletApplication.setStringPref(R.string.key_last_sync_mass_events, cursor + "__true");
                        WalletApplication.saveLastRefreshDate();
                        // Clears the error text and failed ids that uploadPigs stores when it
                        // finds duplicate tags, since a finished chain means none are pending.
                        WalletApplication.setSyncError(null);
                        WalletApplication.setSyncFailedIds(null);
                        dismissProgress();
                        Utils2.showSuccessToast("Sync successfully completed!");
                        recreateActivity();
                    } else pullMassEvents();

                } catch (Exception e) {
                    // On this path the dialog is left as it is and the activity is recreated
                    // before the exception is recorded.
                    recreateActivity();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Pulls pigs after uploadPigs and continues with uploadExpenseCategories once the last page is
     * stored.
     */
    public void pullPigs() {
        showProgressMessage("Getting pigs ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_pigs);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_pigs);

        ApiClient.getInstance().getService().getPigs(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedPigIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<Cattle>>(context) {
            @Override
            public void onSuccess(Page<Cattle> pigsPage) {
                List<Cattle> pigs = pigsPage.getItems();
                String cursor = pigsPage.getCursor();

                try {
                    pigAdapter.insertOrUpdate(pigs);

                    if (pigsPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_pigs);
                        WalletApplication.setStringPref(R.string.key_last_sync_pigs, cursor + "__true");
                        // Pigs are the last livestock type; from here the chain turns to the
                        // finance categories.
                        uploadExpenseCategories();
                    } else pullPigs();


                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Sets no progress message, so the dialog keeps the text of the previous step while reduced
     * feeds are pulled.
     */
    public void pullReducedFeeds() {
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_reduced_feeds);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_reduced_feeds);

        ApiClient.getInstance().getService().getReducedFeeds(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedReducedFeedIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<FeedingRecord>>(context) {
            @Override
            public void onSuccess(Page<FeedingRecord> reducedFeedsPage) {
                List<FeedingRecord> reducedFeeds = reducedFeedsPage.getItems();
                String cursor = reducedFeedsPage.getCursor();

                try {
                    reducedFeedsAdapter.insertOrUpdate(reducedFeeds);

                    if (reducedFeedsPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_reduced_feeds);
                        WalletApplication.setStringPref(R.string.key_last_sync_reduced_feeds, cursor + "__true");
                        // Next comes uploadPigs, the one upload step that can stop the chain
                        // because of duplicates reported by the server.
                        uploadPigs();
                    } else pullReducedFeeds();

                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }


    /**
     * Entry step of the chain: it opens the progress dialog, fetches farm info and decides whether
     * syncing may go on.
     */
    public void syncFarm() {
        // Does nothing if the dialog is null, already showing or cancelled is set, yet the request
        // below is sent in each of those cases.
        showProgress("Syncing ...");

        ApiClient.getInstance().getService().getFarmInfo(WalletApplication.getAuthToken()).enqueue(new ApiCallback<FarmInfo>(context) {
            @Override
            public void onSuccess(FarmInfo farmInfo) {
                // Preferences are saved before any check, so even a disabled user or a lapsed
                // subscription still updates the local farm details.
                saveFarmPreferences(farmInfo);

                // Checks run in this order: a disabled user stops the sync; a superuser goes to
                // updateFarmSettings whatever the subscription flag; any other user needs an
                // active web subscription to continue to pullDeletions.
                if ("Disabled".equals(farmInfo.getUserStatus())) {
                    Utils2.showWarningToast("You are disabled. Ask your farm owner to enable you!");
                    dismissProgress();
                } else if (WalletApplication.isSuperUser())
                    updateFarmSettings();
                else if (!WalletApplication.isSubscriptionWebActive()) {
                    // The web subscription flag read just above was set from this same reply
                    // inside saveFarmPreferences.
                    Utils2.showWarningToast("Ask your farm owner to renew your farm account!");
                    dismissProgress();

                    // With keepActivity set, the user is sent to the farm account screen to renew;
                    // otherwise the current activity is rebuilt in place.
                    if (keepActivity && !cancelled) {
                        Intent intent = new Intent(context, FarmAccountActivity.class);
                        context.startActivity(intent);
                    } else recreateActivity();

                } else {
                    // Ordinary users with an active subscription go straight to deletions,
                    // skipping updateFarmSettings.
                    pullDeletions();
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                // Here recreate runs before the "Unauthenticated." check, so it also happens on
                // the logout path, unlike most steps, which recreate only for other errors.
                recreateActivity();
                if (msg.equals("Unauthenticated.")) logout();
                else Utils2.showWarningToast(msg);
            }
        });
    }

    /**
     * Rebuilds the screen after the chain stops or finishes, unless cancelled is set.
     */
    public void recreateActivity() {
        // The cast throws if context is not an Activity; the null check only covers a null
        // context.
        Activity activity = (Activity) context;
        if (activity != null && !cancelled) activity.recreate();
    }

    /**
     * Upload pattern shared by all types: send unsynced rows, mark the accepted uids as synced,
     * and repeat until the adapter reports none left or a round has none accepted, then pull.
     */
    public void uploadBreeds() {
        showProgressMessage("Uploading breeds ...");
        List<Breed> breeds = UnsyncedRecords.getUnsyncedBreeds();

        if (breeds.size() != 0) {
            ApiClient.getInstance().getService().uploadBreeds(WalletApplication.getAuthToken(), breeds).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> breeds) {
                    List<String> breedIds = new ArrayList<>();
                    for (RecordSyncResult breed : breeds) {
                        if (breed.isSynced()) breedIds.add(breed.getUid());
                    }

                    // Only results with isSynced() are marked; rejected rows stay unsynced and are
                    // sent again in the next round, or in the next sync once a round accepts none.
                    breedAdapter.updateSynced(Utils2.quoteAndJoin(breedIds));

                    // With 3 unsynced breeds of which the server accepts 2, those 2 are marked,
                    // allRecordsSynced is false and the list is not empty, so the upload runs
                    // again with the remaining 1; if that one is rejected the list comes back
                    // empty and the chain moves on to pullBreeds.
                    if (breedAdapter.allRecordsSynced() || breedIds.isEmpty()) pullBreeds();
                    else uploadBreeds();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            // With nothing unsynced, no request is sent and the chain moves straight to the pull.
            System.out.println("No Breeds to upload======================================");
            pullBreeds();
        }
    }

    /**
     * Uploads breeding events after pullExpenses, repeating while rounds are accepted, then calls
     * pullEvents.
     */
    public void uploadEvents() {
        showProgressMessage("Uploading events ...");
        List<BreedingRecord> events = UnsyncedRecords.getUnsyncedEvents();

        if (events.size() != 0) {
            ApiClient.getInstance().getService().uploadEvents(WalletApplication.getAuthToken(), events).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> eventsListing) {
                    List<String> eventIds = new ArrayList<>();
                    for (RecordSyncResult event : eventsListing) {
                        if (event.isSynced()) eventIds.add(event.getUid());
                    }

                    eventAdapter.updateSynced(Utils2.quoteAndJoin(eventIds));

                    // Moves on when every event is marked synced or when a round is accepted by
                    // none, so rejected rows cannot hold the chain in a loop.
                    if (eventAdapter.allRecordsSynced() || eventIds.isEmpty()) pullEvents();
                    else uploadEvents();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No Events to upload======================================");
            pullEvents();
        }
    }

    /**
     * Uploads expense categories after pullPigs and then calls pullExpenseCategories.
     */
    public void uploadExpenseCategories() {
        showProgressMessage("Uploading categories ....");
        List<NameUidRecord> categories = UnsyncedRecords.getUnsyncedExpenseCategories();

        if (categories.size() != 0) {
            ApiClient.getInstance().getService().uploadExpenseCategories(WalletApplication.getAuthToken(), categories).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> categories) {
                    List<String> categoryIds = new ArrayList<>();
                    for (RecordSyncResult category : categories) {
                        if (category.isSynced()) categoryIds.add(category.getUid());
                    }

                    expenseCategoryAdapter.updateSynced(Utils2.quoteAndJoin(categoryIds));

                    if (expenseCategoryAdapter.allRecordsSynced() || categoryIds.isEmpty()) pullExpenseCategories();
                    else uploadExpenseCategories();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    // The activity is recreated before the "Unauthenticated." check here, so it
                    // also runs on the logout path.
                    recreateActivity();
                    if (msg.equals("Unauthenticated.")) logout();
                    else Utils2.showWarningToast(msg);
                }
            });
        } else {
            System.out.println("No expense categories to upload======================================");
            pullExpenseCategories();
        }
    }

    /**
     * Uploads expenses after pullIncomes; pullExpenses runs next.
     */
    public void uploadExpenses() {
        showProgressMessage("Uploading expenses ...");
        List<ExpenseRecord> expenses = UnsyncedRecords.getUnsyncedExpenses();

        if (expenses.size() != 0) {
            ApiClient.getInstance().getService().uploadExpenses(WalletApplication.getAuthToken(), expenses).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> expensesListing) {
                    List<String> expenseIds = new ArrayList<>();
                    for (RecordSyncResult expense : expensesListing) {
                        if (expense.isSynced()) expenseIds.add(expense.getUid());
                    }

                    expenseAdapter.updateSynced(Utils2.quoteAndJoin(expenseIds));

                    if (expenseAdapter.allRecordsSynced() || expenseIds.isEmpty()) pullExpenses();
                    else uploadExpenses();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No expenses to upload======================================");
            pullExpenses();
        }
    }

    /**
     * Uploads feed names after pullBreeds and then calls pullFeedNames.
     */
    public void uploadFeedNames() {
        // Uses the same message as uploadFeeds, so the two steps look alike in the dialog.
        showProgressMessage("Uploading feeds ...");
        List<FeedName> feedsNames = UnsyncedRecords.getUnsyncedFeedNames();

        if (feedsNames.size() != 0) {
            ApiClient.getInstance().getService().uploadFeedNames(WalletApplication.getAuthToken(), feedsNames).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> feedNames) {
                    List<String> feedNamesIds = new ArrayList<>();
                    for (RecordSyncResult feedName : feedNames) {
                        if (feedName.isSynced()) feedNamesIds.add(feedName.getUid());
                    }

                    feedNameAdapter.updateSynced(Utils2.quoteAndJoin(feedNamesIds));

                    if (feedNameAdapter.allRecordsSynced() || feedNamesIds.isEmpty()) pullFeedNames();
                    else uploadFeedNames();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No feed names to upload======================================");
            pullFeedNames();
        }

    }

    /**
     * Uploads feed purchases after pullFeedNames, so the feed names a purchase may refer to have
     * already been exchanged; pullFeeds runs next.
     */
    public void uploadFeeds() {
        showProgressMessage("Uploading feeds ...");
        List<FeedPurchase> feeds = UnsyncedRecords.getUnsyncedFeedPurchases();

        if (feeds.size() != 0) {
            ApiClient.getInstance().getService().uploadFeeds(WalletApplication.getAuthToken(), feeds).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> feeds) {
                    List<String> feedIds = new ArrayList<>();
                    for (RecordSyncResult feed : feeds) {
                        if (feed.isSynced()) feedIds.add(feed.getUid());
                    }

                    feedAdapter.updateSynced(Utils2.quoteAndJoin(feedIds));

                    if (feedAdapter.allRecordsSynced() || feedIds.isEmpty()) pullFeeds();
                    else uploadFeeds();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No feeds to upload======================================");
            pullFeeds();
        }
    }

    /**
     * First upload of the chain, called by pullDeletions after remote deletions are applied;
     * pullGroups runs next.
     */
    public void uploadGroups() {
        showProgressMessage("Uploading groups ...");
        List<Group> groups = UnsyncedRecords.getUnsyncedGroups();

        if (groups.size() != 0) {
            ApiClient.getInstance().getService().uploadGroups(WalletApplication.getAuthToken(), groups).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> groups) {
                    List<String> groupIds = new ArrayList<>();
                    for (RecordSyncResult group : groups) {
                        if (group.isSynced()) groupIds.add(group.getUid());
                    }

                    groupAdapter.updateSynced(Utils2.quoteAndJoin(groupIds));

                    if (groupAdapter.allRecordsSynced() || groupIds.isEmpty()) pullGroups();
                    else uploadGroups();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No Groups to upload======================================");
            pullGroups();
        }
    }

    /**
     * Uploads income categories after pullExpenseCategories and then calls pullIncomeCategories.
     */
    public void uploadIncomeCategories() {
        showProgressMessage("Uploading categories ...");
        List<NameUidRecord> categories = UnsyncedRecords.getUnsyncedIncomeCategories();

        if (categories.size() != 0) {
            ApiClient.getInstance().getService().uploadIncomeCategories(WalletApplication.getAuthToken(), categories).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> categories) {
                    List<String> categoryIds = new ArrayList<>();
                    for (RecordSyncResult category : categories) {
                        if (category.isSynced()) categoryIds.add(category.getUid());
                    }

                    incomeCategoryAdapter.updateSynced(Utils2.quoteAndJoin(categoryIds));

                    if (incomeCategoryAdapter.allRecordsSynced() || categoryIds.isEmpty()) pullIncomeCategories();
                    else uploadIncomeCategories();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No Income categories to upload======================================");
            pullIncomeCategories();
        }
    }

    /**
     * Uploads incomes after pullIncomeCategories, so categories already went both ways;
     * pullIncomes runs next.
     */
    public void uploadIncomes() {
        showProgressMessage("Uploading incomes ....");
        List<IncomeRecord> incomes = UnsyncedRecords.getUnsyncedIncomes();

        if (incomes.size() != 0) {
            ApiClient.getInstance().getService().uploadIncomes(WalletApplication.getAuthToken(), incomes).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> incomes) {
                    List<String> incomeIds = new ArrayList<>();
                    for (RecordSyncResult income : incomes) {
                        if (income.isSynced()) incomeIds.add(income.getUid());
                    }

                    incomeAdapter.updateSynced(Utils2.quoteAndJoin(incomeIds));

                    if (incomeAdapter.allRecordsSynced() || incomeIds.isEmpty()) pullIncomes();
                    else uploadIncomes();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No Incomes to upload======================================");
            pullIncomes();
        }
    }

    /**
     * Last upload of the chain, reached from pullEvents; pullMassEvents then ends the sync.
     */
    public void uploadMassEvents() {
        showProgressMessage("Uploading mass events ...");
        List<VaccinationRecord> incomes = UnsyncedRecords.getUnsyncedMassEvents();

        if (incomes.size() != 0) {
            ApiClient.getInstance().getService().uploadMassEvents(WalletApplication.getAuthToken(), incomes).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> massEvents) {
                    List<String> massEventsIds = new ArrayList<>();
                    for (RecordSyncResult massEvent : massEvents) {
                        if (massEvent.isSynced()) massEventsIds.add(massEvent.getUid());
                    }

                    massEventAdapter.updateSynced(Utils2.quoteAndJoin(massEventsIds));

                    if (massEventAdapter.allRecordsSynced() || massEventsIds.isEmpty()) pullMassEvents();
                    else uploadMassEvents();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No Mass events to upload======================================");
            pullMassEvents();
        }
    }

    /**
     * Uploads pigs after pullReducedFeeds; unlike the other uploads, a reply naming existing tags
     * stops the chain here.
     */
    public void uploadPigs() {
        showProgressMessage("Uploading pigs ...");
        List<Cattle> pigs = UnsyncedRecords.getUnsyncedPigs();

        if (pigs.size() != 0) {
            ApiClient.getInstance().getService().uploadPigs(WalletApplication.getAuthToken(), pigs).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> pigs) {
                    List<String> pigIds = new ArrayList<>();
                    List<String> duplicatePigIds = new ArrayList<>();
                    StringBuilder duplicatePigs = new StringBuilder();
                    boolean duplicatesFound = false;

                    // Each result is either accepted, flagged "Exists" as a duplicate, or neither;
                    // results that are neither stay unsynced and are not reported.
                    for (RecordSyncResult pig : pigs) {
                        if (pig.isSynced())
                            pigIds.add(pig.getUid());
                        else if ("Exists".equals(pig.getStatus())) {
                            duplicatesFound = true;
                            duplicatePigIds.add(pig.getUid());
                            // Builds one line per duplicate, for example "Pig [Tag: T1, Name:
                            // N],\n", for the error text saved below.
                            duplicatePigs.append("Pig [Tag: ").append(pig.getTag()).append(", Name: ").append(pig.getName()).append("],\n");
                        }
                    }

                    // Accepted pigs are marked synced even when duplicates are found in the same
                    // round, so those rows are not sent again.
                    pigAdapter.updateSynced(Utils2.quoteAndJoin(pigIds));

                    // Without duplicates the usual loop rule applies: move on when all are synced
                    // or none was accepted this round.
                    if (!duplicatesFound) {
                        if (pigAdapter.allRecordsSynced() || pigIds.isEmpty()) pullPigs();
                        else uploadPigs();
                    } else {
                        Utils2.showWarningToast("We found duplicate pig tag(s)! Resolve them for sync to continue!");
                        // The saved error text and failed ids stay in place until a later sync
                        // reaches the end of pullMassEvents, which clears them.
                        WalletApplication.setSyncError(duplicatePigs.toString());
                        // The duplicate uids are kept in the same joined form passed to
                        // updateSynced, ready for use after this sync.
                        WalletApplication.setSyncFailedIds(Utils2.quoteAndJoin(duplicatePigIds));
                        dismissProgress();

                        // No recreate on this path: without keepActivity, or when cancelled, the
                        // chain stops with the dialog closed and the screen left as it is.
                        if (keepActivity && !cancelled) {
                            Intent intent = new Intent(context, FarmAccountActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No Pigs to upload======================================");
            pullPigs();
        }
    }

    /**
     * Sets no progress message, so the dialog still shows the text from the feed steps;
     * pullReducedFeeds runs next.
     */
    public void uploadReducedFeeds() {
        List<FeedingRecord> reducedFeeds = UnsyncedRecords.getUnsyncedFeedingRecords();

        if (reducedFeeds.size() != 0) {
            ApiClient.getInstance().getService().uploadReducedFeeds(WalletApplication.getAuthToken(), reducedFeeds).enqueue(new ApiCallback<List<RecordSyncResult>>(context) {
                @Override
                public void onSuccess(List<RecordSyncResult> reducedFeeds) {
                    List<String> reducedFeedIds = new ArrayList<>();
                    for (RecordSyncResult reducedFeed : reducedFeeds) {
                        if (reducedFeed.isSynced()) reducedFeedIds.add(reducedFeed.getUid());
                    }

                    reducedFeedsAdapter.updateSynced(Utils2.quoteAndJoin(reducedFeedIds));

                    if (reducedFeedsAdapter.allRecordsSynced() || reducedFeedIds.isEmpty()) pullReducedFeeds();
                    else uploadReducedFeeds();
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    if (msg.equals("Unauthenticated.")) logout();
                    else {
                        Utils2.showWarningToast(msg);
                        recreateActivity();
                    }
                }
            });
        } else {
            System.out.println("No Reduced feeds to upload======================================");
            pullReducedFeeds();
        }
    }

    /**
     * Runs only for superusers: sends the device's currency, stage tracking, breeding settings and
     * subscription token to the server, then continues to pullDeletions if the subscription is
     * active.
     */
    public void updateFarmSettings() {
        FarmSettings farmSettings = new FarmSettings();
        farmSettings.setCurrencyCode(WalletApplication.getDefaultCurrency());
        farmSettings.setStageTrackingEnabled(WalletApplication.isStageTrackingEnabled());
        // parseInt needs numeric strings in the stored preferences; saveFarmPreferences writes its
        // defaults as digits, such as "114", for this reason.
        farmSettings.setGestationPeriod(Integer.parseInt(WalletApplication.getGestationPeriod()));
        farmSettings.setHeatCycle(Integer.parseInt(WalletApplication.getHeatCycle()));
        farmSettings.setWeanMonths(Integer.parseInt(WalletApplication.getWeanAge()));
        farmSettings.setSubscriptionToken(WalletApplication.getSubscriptionToken());

        ApiClient.getInstance().getService().saveFarmSettings(WalletApplication.getAuthToken(), farmSettings).enqueue(new ApiCallback<FarmInfo>(context) {
            @Override
            public void onSuccess(FarmInfo farmInfo) {
                // Uses the server's reply to decide, rather than the flag saved earlier by
                // saveFarmPreferences in syncFarm.
                WalletApplication.setSubscriptionWebActive(farmInfo.isSubscriptionActive());

                if (!farmInfo.isSubscriptionActive()) {
                    Utils2.showWarningToast("Your farm account's subscription expired. Kindly renew it!");
                    dismissProgress();

                    // Like syncFarm, this branch checks cancelled before opening
                    // FarmAccountActivity.
                    if (keepActivity && !cancelled) {
                        Intent intent = new Intent(context, FarmAccountActivity.class);
                        context.startActivity(intent);
                    } else recreateActivity();

                } else pullDeletions();
            }

            @Override
            public void onError(String msg) {
                // As in syncFarm, the activity is recreated before the auth check, so it also
                // happens on the logout path.
                dismissProgress();
                recreateActivity();

                if (msg.equals("Unauthenticated.")) logout();
                else Utils2.showWarningToast(msg);
            }
        });
    }

    /**
     * Changes only the text of the dialog opened by showProgress; unlike showProgress it does not
     * check for null or cancelled, so progressDialog must be set.
     */
    public void showProgressMessage(String msg) {
        progressDialog.setMessage(msg);
        // Keeps the screen on while a long chain of requests runs, so the device does not sleep
        // during the sync.
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Opens the dialog once at the start of the chain; later steps call showProgressMessage and
     * leave the dialog open.
     */
    public void showProgress(String msg) {
        if (progressDialog != null && !progressDialog.isShowing() && !cancelled) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(msg);
            // The dialog cannot be closed by tapping outside it, so it stays until dismissProgress
            // runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.show();
        }
    }

    /**
     * Public entry point; nothing in the chain checks cancelled before sending a request, so the
     * chain runs on once started and only its screen effects are held back.
     */
    public void sync() {
        syncFarm();
    }

    /**
     * Safe to call when the dialog is null or already closed, which happens because several error
     * paths call it after an earlier step did.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears the same two keys as clearSession, then opens the login screen.
     */
    public void logout() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.key_token), null);
        editor.putString(context.getString(R.string.key_farm_name), null);
        editor.apply();

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        // Without keepActivity the current activity is finished, which again needs context to be
        // an Activity.
        if (!keepActivity) ((Activity) context).finish();
    }

    /**
     * Pulls breeds after uploadBreeds and then calls uploadFeedNames.
     */
    public void pullBreeds() {
        showProgressMessage("Getting breeds ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_breeds);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_breeds);

        ApiClient.getInstance().getService().getBreeds(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedBreedIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<Breed>>(context) {
            @Override
            public void onSuccess(Page<Breed> breedsPage) {
                List<Breed> breeds = breedsPage.getItems();
                String cursor = breedsPage.getCursor();

                try {
                    breedAdapter.insertOrUpdate(breeds);

                    if (breedsPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_breeds);
                        WalletApplication.setStringPref(R.string.key_last_sync_breeds, cursor + "__true");
                        // Breeds, feed names and feeds follow each other so each type finishes
                        // uploading and pulling before the next begins.
                        uploadFeedNames();
                    } else pullBreeds();


                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });

    }

    /**
     * Applies remote deletions before any upload, so rows the server already deleted are removed
     * locally and not uploaded again; sets no progress message and keeps "Syncing ...".
     */
    public void pullDeletions() {
        String lastDelete = WalletApplication.getStringPref(R.string.key_last_delete);

        // Uses the same "cursor__true" storage as the pulls but has no first-sync flag and no id
        // list, and the reply is taken as a single response, not a page.
        ApiClient.getInstance().getService().getDeletions(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), lastDelete != null ? lastDelete.split("__")[0] : "", lastDelete != null ? lastDelete.split("__")[1] : "").enqueue(new ApiCallback<DeletionsResponse>(context) {
            @Override
            public void onSuccess(DeletionsResponse deletionsResponse) {
                List<CategoryDeleteRequest> deletedBreeds = deletionsResponse.getDeletedBreeds();
                List<CategoryDeleteRequest> deletedFeedNames = deletionsResponse.getDeletedFeedNames();
                List<CategoryDeleteRequest> deletedReducedFeeds = deletionsResponse.getDeletedReducedFeeds();
                List<CategoryDeleteRequest> deletedPigs = deletionsResponse.getDeletedPigs();
                List<CategoryDeleteRequest> deletedFeeds = deletionsResponse.getDeletedFeeds();
                List<CategoryDeleteRequest> deletedExpenseCategories = deletionsResponse.getDeletedExpenseCategories();
                List<CategoryDeleteRequest> deletedIncomeCategories = deletionsResponse.getDeletedIncomeCategories();
                List<CategoryDeleteRequest> deletedIncomes = deletionsResponse.getDeletedIncomes();
                List<CategoryDeleteRequest> deletedExpenses = deletionsResponse.getDeletedExpenses();
                List<CategoryDeleteRequest> deletedEvents = deletionsResponse.getDeletedEvents();
                List<CategoryDeleteRequest> deletedMassEvents = deletionsResponse.getDeletedMassEvents();
                List<CategoryDeleteRequest> deletedGroups = deletionsResponse.getDeletedGroups();
                String cursor = deletionsResponse.getCursor();

                try {
                    // All twelve deletes run in one try block; if one throws, the types after it
                    // are not touched and the deletion cursor is not saved, so the next sync asks
                    // from the old cursor.
                    groupAdapter.deleteBulk(deletedGroups);
                    breedAdapter.deleteBulk(deletedBreeds);
                    feedNameAdapter.deleteBulk(deletedFeedNames);
                    reducedFeedsAdapter.deleteBulk(deletedReducedFeeds);
                    incomeCategoryAdapter.deleteBulk(deletedIncomeCategories);
                    expenseCategoryAdapter.deleteBulk(deletedExpenseCategories);
                    incomeAdapter.deleteBulk(deletedIncomes);
                    expenseAdapter.deleteBulk(deletedExpenses);
                    feedAdapter.deleteBulk(deletedFeeds);
                    pigAdapter.deleteBulk(deletedPigs);
                    eventAdapter.deleteBulk(deletedEvents);
                    massEventAdapter.deleteBulk(deletedMassEvents);

                    // Saved only after every type is deleted, so a partly applied reply is
                    // requested again next time.
                    WalletApplication.setStringPref(R.string.key_last_delete, cursor + "__true");

                    // Starts the upload and pull sequence with groups.
                    uploadGroups();
                } catch (Exception e) {
                    // The dialog is not closed on this path before the activity is recreated.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    recreateActivity();
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Pulls breeding events after uploadEvents and then calls uploadMassEvents.
     */
    public void pullEvents() {
        showProgressMessage("Getting events ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_events);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_events);

        ApiClient.getInstance().getService().getEvents(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedEventIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<BreedingRecord>>(context) {
            @Override
            public void onSuccess(Page<BreedingRecord> eventsPage) {
                List<BreedingRecord> events = eventsPage.getItems();
                String cursor = eventsPage.getCursor();

                try {
                    eventAdapter.insertOrUpdate(events);
                    if (eventsPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_events);
                        WalletApplication.setStringPref(R.string.key_last_sync_events, cursor + "__true");
                        // Moves on to the last upload; this catch, like the one in pullMassEvents,
                        // does not close the dialog.
                        uploadMassEvents();
                    } else pullEvents();

                } catch (Exception e) {
                    recreateActivity();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Pulls expense categories after uploadExpenseCategories and then calls
     * uploadIncomeCategories.
     */
    public void pullExpenseCategories() {
        showProgressMessage("Getting categories ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_expense_categories);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_expense_categories);

        ApiClient.getInstance().getService().getExpenseCategories(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedExpenseCategoryIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<NameUidRecord>>(context) {
            @Override
            public void onSuccess(Page<NameUidRecord> expenseCategoriesPage) {
                List<NameUidRecord> expenseCategories = expenseCategoriesPage.getItems();
                String cursor = expenseCategoriesPage.getCursor();
                try {
                    expenseCategoryAdapter.insertOrUpdate(expenseCategories);
                    if (expenseCategoriesPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_expense_categories);
                        WalletApplication.setStringPref(R.string.key_last_sync_expense_categories, cursor + "__true");
                        // Both category types are exchanged before incomes and expenses are
                        // uploaded.
                        uploadIncomeCategories();
                    } else pullExpenseCategories();


                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Pulls expenses after uploadExpenses and then calls uploadEvents.
     */
    public void pullExpenses() {
        showProgressMessage("Getting expenses ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_expenses);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_expenses);

        ApiClient.getInstance().getService().getExpenses(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedExpenseIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<ExpenseRecord>>(context) {
            @Override
            public void onSuccess(Page<ExpenseRecord> expensesPage) {
                List<ExpenseRecord> expenses = expensesPage.getItems();
                String cursor = expensesPage.getCursor();

                try {
                    expenseAdapter.insertOrUpdate(expenses);

                    if (expensesPage.isLastPage()) {
                        // Logs to logcat only when the last page arrives and the first-sync flag
                        // for expenses is removed.
                        Log.d("WalletSynchronizer", "Removing first sync from expenses .............");
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_expenses);
                        WalletApplication.setStringPref(R.string.key_last_sync_expenses, cursor + "__true");
                        uploadEvents();
                    } else pullExpenses();

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    recreateActivity();
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }
        });
    }

    /**
     * Pulls feed names after uploadFeedNames and then calls uploadFeeds.
     */
    public void pullFeedNames() {
        showProgressMessage("Getting feeds ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_feed_names);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_feed_names);

        ApiClient.getInstance().getService().getFeedNames(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedFeedNameIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<FeedName>>(context) {
            @Override
            public void onSuccess(Page<FeedName> feedNamesPage) {
                List<FeedName> feedNames = feedNamesPage.getItems();
                String cursor = feedNamesPage.getCursor();
                try {
                    feedNameAdapter.insertOrUpdate(feedNames);

                    if (feedNamesPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_feed_names);
                        WalletApplication.setStringPref(R.string.key_last_sync_feed_names, cursor + "__true");
                        uploadFeeds();
                    } else pullFeedNames();


                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }

        });
    }

    /**
     * Pulls feed purchases after uploadFeeds and then calls uploadReducedFeeds.
     */
    public void pullFeeds() {
        showProgressMessage("Getting feeds ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_feeds);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_feeds);

        ApiClient.getInstance().getService().getFeeds(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedFeedIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<FeedPurchase>>(context) {
            @Override
            public void onSuccess(Page<FeedPurchase> feedsPage) {
                List<FeedPurchase> feeds = feedsPage.getItems();
                String cursor = feedsPage.getCursor();

                try {
                    feedAdapter.insertOrUpdate(feeds);

                    if (feedsPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_feeds);
                        WalletApplication.setStringPref(R.string.key_last_sync_feeds, cursor + "__true");
                        uploadReducedFeeds();
                    } else pullFeeds();


                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }

        });
    }

    /**
     * Pulls groups after uploadGroups and then calls uploadBreeds.
     */
    public void pullGroups() {
        showProgressMessage("Getting groups ...");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_groups);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_groups);

        ApiClient.getInstance().getService().getGroups(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedGroupIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<Group>>(context) {
            @Override
            public void onSuccess(Page<Group> groupsPage) {
                List<Group> groups = groupsPage.getItems();
                String cursor = groupsPage.getCursor();

                try {
                    groupAdapter.insertOrUpdate(groups);

                    if (groupsPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_groups);
                        WalletApplication.setStringPref(R.string.key_last_sync_groups, cursor + "__true");
                        // Groups are the first type exchanged both ways; breeds follow.
                        uploadBreeds();
                    } else pullGroups();


                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();

                if (msg.equals("Unauthenticated.")) logout();
                else {
                    Utils2.showWarningToast(msg);
                    recreateActivity();
                }
            }

        });
    }

    /**
     * Pulls income categories after uploadIncomeCategories and then calls uploadIncomes.
     */
    public void pullIncomeCategories() {
        showProgressMessage("Getting categories ....");
        boolean firstSync = WalletApplication.getBooleanPref(R.string.key_first_sync_income_categories);
        String lastSync = WalletApplication.getStringPref(R.string.key_last_sync_income_categories);

        ApiClient.getInstance().getService().getIncomeCategories(WalletApplication.getAuthToken(), WalletApplication.getFirstOpenTime(), firstSync ? UnsyncedRecords.getSyncedIncomeCategoryIds() : "", firstSync, lastSync != null ? lastSync.split("__")[0] : "", lastSync != null ? lastSync.split("__")[1] : "").enqueue(new ApiCallback<Page<NameUidRecord>>(context) {
            @Override
            public void onSuccess(Page<NameUidRecord> incomeCategoriesPage) {
                List<NameUidRecord> incomeCategories = incomeCategoriesPage.getItems();
                String cursor = incomeCategoriesPage.getCursor();

                try {
                    incomeCategoryAdapter.insertOrUpdate(incomeCategories);

                    if (incomeCategoriesPage.isLastPage()) {
                        WalletApplication.removeBooleanPref(R.string.key_first_sync_income_categories);
                        WalletApplication.setStringPref(R.string.key_last_sync_income_categories, cursor + "__true");
                        uploadIncomes();
                    } else pullIncomeCategories();


                } catch (Exception e) {
                    dismissProgress();
                    recreateActivity();
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                // Recreates the activity before checking for "Unauthenticated.", as syncFarm does,
                // so it also runs before logout.
                recreateActivity();

                if (msg.equals("Unauthenticated.")) logout();
                else Utils2.showWarningToast(msg);
            }
        });
    }
}
