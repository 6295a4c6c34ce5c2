/*
 * Runs sign-up, login and sync through the app's screens against a FarmServer started on port 0
 * with a temporary data folder. The app is pointed at that server by writing its URL under
 * ApiClient.BASE_URL_KEY. The server's answers arrive asynchronously, so each step waits with
 * waitFor, which idles the main looper until a condition holds. The tests cover pigs and feed
 * surviving a wiped database and a server-side delete, a duplicate pig tag halting sync, and sync
 * refused without a paid subscription. startServer and stopServer bracket every test, and
 * stopServer also clears the purchases set by payForSubscription.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.ui.sync.FarmAccountActivity;
import com.zallevex.piggery_manager.ui.sync.LoginActivity;
import com.zallevex.piggery_manager.ui.sync.SignupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import farm.model.Cattle;
import farmserver.FarmServer;
import model.Feed;
import model.FeedNameModel;
import model.PigModel;

/**
 * Sign-up, sync and pull-back against the farm server stand-in started on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmSyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FarmServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which getPort later reports to
        // pointAppAtServer.
        server = FarmServer.start(0, folder.newFolder());
        pointAppAtServer();
    }

    @After
    public void stopServer() {
        // Cleared so that one test's paid subscription cannot carry into the next test.
        BillingClient.setTestPurchases(null);
        server.stop();
    }

    @Test
    public void syncedPigsAndFeedComeBackIntoAnEmptyDatabase() throws Exception {
        // Pays before syncing, since without a purchase the sync stops with the expiry message
        // shown in unpaidSyncStopsWithExpiryMessage.
        payForSubscription();
        signUp("ann@farm.example", "secret1");
        PigAdapter.getInstance().addRecord(pig("pig-1", "T-001"), DatabaseAdapter.UpdateMethod.insert);
        PigAdapter.getInstance().addRecord(pig("pig-2", "T-002"), DatabaseAdapter.UpdateMethod.insert);
        FeedAdapter.getInstance().addRecord(feed("feed-1"), DatabaseAdapter.UpdateMethod.insert);

        syncFromFarmAccount();
        // A successful sync leaves the local records flagged as synced.
        assertTrue(PigAdapter.getInstance().isSynced("pig-2"));
        assertTrue(FeedAdapter.getInstance().isSynced("feed-1"));

        // a second device: empty database, no settings, logs in and syncs
        context.deleteDatabase("piggery_manager_db");
        // Re-creates the deleted database so the adapters work on an empty one.
        WalletApplication.initDatabase();
        // Clearing settings also drops the stored server URL, so it is written again right after.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        pointAppAtServer();
        // Confirms the database is empty before the pull, so the later reads can only come from
        // the server.
        assertNull(PigAdapter.getInstance().getPig("pig-1"));
        logIn("ann@farm.example", "secret1");
        syncFromFarmAccount();

        // getString is called without moving the cursor, so getPig must return it already on its
        // row.
        Cursor pig = PigAdapter.getInstance().getPig("pig-1");
        assertEquals("T-001", pig.getString(pig.getColumnIndexOrThrow("tag_no")));
        assertNotNull(PigAdapter.getInstance().getPig("pig-2"));
        Cursor feed = FeedAdapter.getInstance().getFeed("feed-1");
        assertEquals("Layers mash", feed.getString(feed.getColumnIndexOrThrow("description")));
        pig.close();
        feed.close();

        // deleted on the server (as the other device's delete does): the next sync removes it here
        assertEquals(200, ApiClient.getInstance().getService().deletePig(WalletApplication.getAuthToken(), "pig-2").execute().code());
        // The following sync must notice the server-side delete and remove the local copy.
        syncFromFarmAccount();
        assertNull(PigAdapter.getInstance().getPig("pig-2"));
    }

    @Test
    public void duplicatePigTagStopsSyncAndFarmAccountNamesIt() throws Exception {
        payForSubscription();
        signUp("fay@farm.example", "secret3");
        // tag T-5 is already on the farm's server, from another device
        Cattle web = new Cattle();
        // Uploaded straight through the API, so the server holds tag T-5 under a uid that the
        // local database lacks.
        web.setUid("pig-web");
        web.setTagNo("T-5");
        ApiClient.getInstance().getService().uploadPigs(WalletApplication.getAuthToken(), Collections.singletonList(web)).execute();
        PigAdapter.getInstance().addRecord(pig("pig-a", "T-4"), DatabaseAdapter.UpdateMethod.insert);
        PigAdapter.getInstance().addRecord(pig("pig-b", "T-5"), DatabaseAdapter.UpdateMethod.insert);

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        // Clicks the same sync button that syncFromFarmAccount uses, then waits for the
        // duplicate-tag toast.
        account.findViewById(R.id.fab_create_expense_name).performClick();
        waitFor(() -> "We found duplicate pig tag(s)! Resolve them for sync to continue!".equals(latestToast()));

        // The pig with a unique tag is still uploaded even though the clash halts the sync.
        assertTrue(PigAdapter.getInstance().isSynced("pig-a"));
        // A freshly built screen shows the stored outcome: the clashing pig named as "Pig [Tag:
        // T-5, Name: Pig T-5],", and one record (pig-b) not uploaded.
        View page = Robolectric.buildActivity(FarmAccountActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("Pig [Tag: T-5, Name: Pig T-5],", text(page, R.id.syncErrorTv));
        assertEquals("1", text(page, R.id.numberNotUploaded));
        assertEquals(context.getString(R.string.farm_owner), text(page, R.id.tvRole));
        assertEquals(context.getString(R.string.active), text(page, R.id.expiryDate));
    }

    @Test
    public void unpaidSyncStopsWithExpiryMessage() {
        // No payForSubscription here, so the farm has no paid subscription when it syncs.
        signUp("bob@farm.example", "secret2");
        PigAdapter.getInstance().addRecord(pig("pig-9", "T-009"), DatabaseAdapter.UpdateMethod.insert);

        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.fab_create_expense_name).performClick();
        waitFor(() -> "Your farm account's subscription expired. Kindly renew it!".equals(latestToast()));

        // A refused sync records no refresh date and leaves the pig unsynced.
        assertNull(WalletApplication.getLastRefreshDate());
        assertTrue(!PigAdapter.getInstance().isSynced("pig-9"));
    }

    /** Paid by test code: the billing stand-in reports this token's subscription as bought. */
    private static void payForSubscription() throws Exception {
        // The stored token must equal the purchaseToken in the purchase JSON for the purchase to
        // count as this farm's.
        WalletApplication.setSubscriptionToken("paid-token");
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"com.zallevex.piggery_manager.subscribe\",\"purchaseToken\":\"paid-token\"}", "sig")));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void pointAppAtServer() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ApiClient.BASE_URL_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    /**
     * Fills and submits the sign-up form. The stored auth token appearing marks success.
     */
    private void signUp(String email, String password) {
        View form = Robolectric.buildActivity(SignupActivity.class).setup().get().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.name)).setText("Ann");
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.farmName)).setText("Hill Farm");
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((EditText) form.findViewById(R.id.confirmPassword)).setText(password);
        form.findViewById(R.id.btnSignup).performClick();
        waitFor(() -> WalletApplication.getAuthToken() != null);
    }

    private void logIn(String email, String password) {
        View form = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> WalletApplication.getAuthToken() != null);
    }

    /**
     * Completion is detected when the last-sync stamp changes. Reading it first means an earlier
     * sync's stamp cannot satisfy the wait. A sync that never stamps times out after 20 seconds.
     */
    private void syncFromFarmAccount() {
        String before = WalletApplication.getStringPref(R.string.key_last_sync_mass_events);
        FarmAccountActivity account = Robolectric.buildActivity(FarmAccountActivity.class).setup().get();
        account.findViewById(R.id.fab_create_expense_name).performClick();
        waitFor(() -> {
            String after = WalletApplication.getStringPref(R.string.key_last_sync_mass_events);
            return after != null && !after.equals(before);
        });
    }

    /**
     * Only builds the model; callers insert it themselves.
     */
    private static PigModel pig(String uid, String tag) {
        PigModel pig = new PigModel();
        pig.setUid(uid);
        pig.setTagNo(tag);
        pig.setName("Pig " + tag);
        pig.setLitterNo("1");
        pig.setDateOfBirth("2024-01-10");
        pig.setGender("FEMALE");
        pig.setAddCase("BORN");
        pig.setStatus("active");
        pig.setStage("gilt");
        pig.setFarmEntryDate("2024-01-10");
        pig.setNotes("");
        return pig;
    }

    /**
     * The feed's name has the uid "default". The test reads the feed back by its description after
     * it has passed through the server.
     */
    private static Feed feed(String uid) {
        FeedNameModel name = new FeedNameModel();
        name.setUid("default");
        Feed feed = new Feed();
        feed.setUid(uid);
        feed.setFeedName(name);
        feed.setDate("2024-02-01");
        feed.setDescription("Layers mash");
        feed.setPrice(45.5);
        feed.setQuantity(50f);
        return feed;
    }

    /**
     * A toast with a custom view carries its text either in that view or in android.R.id.message.
     * A toast without a view uses ShadowToast's text. Returns null when no toast has been shown.
     */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        if (view == null) return ShadowToast.getTextOfLatestToast();
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Runs the main looper (where the server's answers arrive) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds. The 10 ms sleeps give the server's and client's threads time
        // to deliver their answers.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
