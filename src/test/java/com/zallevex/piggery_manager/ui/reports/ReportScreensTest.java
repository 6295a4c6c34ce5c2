/*
 * Each test inserts rows through the app's singleton adapters, shaped as its forms store them,
 * then opens a report through the Reports hub. It then reads the rendered TextViews, tables or
 * chart data. openFromHub builds a fresh ReportActivity and clicks a button, and startNext checks
 * the Intent it started, builds that screen with it and idles the main looper so loaded data is
 * shown. Dates come from Utils2 relative to the current day, so period filters are checked with
 * day offsets. Some reports need WalletApplication's one-time purchase flag or a role's
 * permissions in default SharedPreferences, and these are set before the hub is opened.
 */
package com.zallevex.piggery_manager.ui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.DatabaseAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.Utils2;
import b2.IncomeCategoryRecord;
import b2.MassEvent;
import model.EventModel;
import model.Expense;
import model.ExpenseCategory;
import model.Feed;
import model.FeedNameModel;
import model.IncomeModel;
import model.PigModel;
import model.ReducedFeedModel;

/**
 * The report screens as the Reports hub opens them, on records added through the app's adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    /**
     * Every helper adds its record with this insert update method.
     */
    private static final DatabaseAdapter.UpdateMethod INSERT = DatabaseAdapter.UpdateMethod.insert;

    @Test
    public void herdReportCountsActivePigsByStageAndGender() {
        // Seven active pigs plus one archived sow. The counts cover active pigs only: 2 boars, 1
        // sow, 1 gilt, 1 weaner and 2 piglets give 7, with S2 left out of both the sow count and
        // the total.
        pig("B1", "MALE", "boar", "active");
        pig("B2", "MALE", "boar", "active");
        pig("S1", "FEMALE", "sow", "active");
        pig("G1", "FEMALE", "gilt", "active");
        pig("W1", "MALE", "weaner", "active");
        pig("P1", "MALE", "piglet", "active");
        pig("P2", "FEMALE", "piglet", "active");
        pig("S2", "FEMALE", "sow", "archived");

        PigReportActivity report = openFromHub(R.id.btn_cattle, PigReportActivity.class);

        assertEquals("2", text(report, R.id.boar_count));
        assertEquals("1", text(report, R.id.sow_count));
        assertEquals("1", text(report, R.id.gilt_count));
        assertEquals("1", text(report, R.id.weaner_count));
        assertEquals("2", text(report, R.id.piglet_count));
        assertEquals("7", text(report, R.id.cattleTotal));
        // The piglet label splits the two piglets by gender: P1 is male and P2 is female.
        assertEquals("Piglets \n(Male = 1,  Female = 1)", text(report, R.id.calves_tv));
        PieChart genderChart = report.findViewById(R.id.gender_chart);
        // The gender pie's values add up to the same 7 active pigs.
        assertEquals(7f, genderChart.getData().getYValueSum(), 0f);
    }

    @Test
    public void eventsReportIsPremiumThenCountsThePeriodsEvents() {
        // Two treatments today and one weighing 100 days ago, plus one treatment 400 days ago that
        // falls outside the period set later.
        PigModel sow = pig("S1", "FEMALE", "sow", "active");
        event(sow, "TREATED", today());
        event(sow, "TREATED", today());
        event(sow, "WEIGHED", daysFromToday(-100));
        event(sow, "TREATED", daysFromToday(-400));
        MassEvent spraying = new MassEvent();
        spraying.setType("HERD_SPRAYING");
        spraying.setDate(today());
        spraying.setNotes("");
        // A herd spraying dated today counts once in the herd spraying total.
        MassEventAdapter.getInstance().addRecord(spraying, INSERT);
        PigModel sold = pig("X1", "MALE", "boar", "active");
        ContentValues archive = new ContentValues();
        archive.put("status", "archived");
        archive.put("delete_case", "sold");
        archive.put("delete_date", today());
        // Archives X1 as a sale, with status, delete_case and delete_date all set, so it counts as
        // sold today rather than dead.
        PigAdapter.getInstance().updateRecord(sold.getUid(), archive);

        // A free-tier user gets the premium dialog and no report.
        ReportActivity hub = Robolectric.buildActivity(ReportActivity.class).setup().get();
        hub.findViewById(R.id.btn_events).performClick();
        // The gated hub shows a dialog instead of starting anything, and the dialog is recognised
        // by its premium-feature title.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(hub.getString(R.string.title_premium_feature), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(hub).getNextStartedActivity());

        // Paid, with the 12-month period set in the settings: the weighing 100 days ago counts,
        // the treatment 400 days ago does not.
        WalletApplication.setOnetimePurchase(true);
        Context app = RuntimeEnvironment.getApplication();
        // The period is read from default SharedPreferences under
        // key_default_events_report_period; commit writes it synchronously, before the report is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_default_events_report_period), "group_by_12_months").commit();
        EventsReportActivity report = openFromHub(R.id.btn_events, EventsReportActivity.class);

        // PREGNANT and a dead case were never recorded, so those counts stay at 0.
        assertEquals("2", text(report, R.id.treated_count));
        assertEquals("1", text(report, R.id.weighed_count));
        assertEquals("0", text(report, R.id.pregnant_count));
        assertEquals("1", text(report, R.id.herd_spraying_count));
        assertEquals("1", text(report, R.id.sold_cattle_count));
        assertEquals("0", text(report, R.id.dead_cattle_count));
    }

    @Test
    public void reportGatesFollowTheRolesPermissions() {
        Context app = RuntimeEnvironment.getApplication();
        // A Worker role whose comma-separated permission list lacks the transactions permission
        // but has the pigs and pregnancy ones.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_user_role), "Worker")
                .putString(app.getString(R.string.key_user_permissions), "View Pigs Report, View Pregnancy Report").commit();
        ReportActivity hub = Robolectric.buildActivity(ReportActivity.class).setup().get();

        // The refused button starts nothing; idling lets the toast show, and its text is gathered
        // from the toast's whole view tree.
        hub.findViewById(R.id.btn_transactions).performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowToast.getLatestToast().getView()).toString().contains("View Transactions Report"));
        // Each permitted button starts its own report.
        hub.findViewById(R.id.btn_cattle).performClick();
        assertEquals(PigReportActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.btn_pregnancies).performClick();
        assertEquals(PregnancyReportActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transactionsReportAndBalanceSheetTotalByCategory() {
        // Incomes are 100 + 50 manure = 150, one pig sale of 300 and a 25 grant, totalling 475.
        // Expenses are 80 for the vet plus the 40 paid for maize, totalling 120. Net worth is 475
        // − 120 = 355.
        IncomeCategoryRecord manure = new IncomeCategoryRecord();
        manure.setName("Manure");
        IncomeCategoryAdapter.getInstance().addRecord(manure, INSERT);
        income("CATEGORY", manure, null, "", 100);
        income("CATEGORY", manure, null, "", 50);
        income("PIG", null, pig("X1", "MALE", "boar", "archived"), "", 300);
        income("OTHER", null, null, "Grant", 25);
        ExpenseCategory vet = new ExpenseCategory("Vet");
        ExpenseCategoryAdapter.getInstance().addRecord(vet, INSERT);
        Expense treatment = new Expense();
        treatment.setType("CATEGORY");
        treatment.setExpenseCategory(vet);
        treatment.setAmount(80);
        treatment.setDate(today());
        treatment.setNotes("");
        ExpenseAdapter.getInstance().addRecord(treatment, INSERT);
        // The feed purchase counts its price of 40 as the expense, not quantity times price; its
        // quantity of 10 only appears in the label "Maize (10)".
        feedPurchase(feedName("Maize"), 10, 40);

        TransactionsReportActivity report = openFromHub(R.id.btn_transactions, TransactionsReportActivity.class);

        assertEquals(Utils2.formatCurrency(475.0), text(report, R.id.total_assets));
        assertEquals(Utils2.formatCurrency(120.0), text(report, R.id.total_liabilities));
        assertEquals(Utils2.formatCurrency(355.0), text(report, R.id.net_worth));

        // The balance sheet is reached from the transactions report, and startNext checks that
        // this is the screen it opened.
        report.findViewById(R.id.btn_balance_sheet).performClick();
        BalanceSheetActivity sheet = startNext(report, BalanceSheetActivity.class);

        List<String> incomes = texts(sheet.findViewById(R.id.table_assets));
        // containsAll ignores order and layout; it only checks that each label and formatted
        // amount appears somewhere in the assets table. The pig income label carries the number of
        // pig incomes in parentheses.
        assertTrue(incomes.toString(), incomes.containsAll(List.of("Manure", Utils2.formatCurrencyNoSymbol(150.0),
                sheet.getString(R.string.pig_income) + " (1)", Utils2.formatCurrencyNoSymbol(300.0),
                "Grant", Utils2.formatCurrencyNoSymbol(25.0), Utils2.formatCurrency(475.0))));
        List<String> expenses = texts(sheet.findViewById(R.id.table_liabilities));
        assertTrue(expenses.toString(), expenses.containsAll(List.of("Vet", Utils2.formatCurrencyNoSymbol(80.0),
                "Maize (10)", Utils2.formatCurrencyNoSymbol(40.0))));
        // The sheet's total repeats the report's net worth of 355.
        assertEquals(Utils2.formatCurrency(355.0), text(sheet, R.id.total_liability_and_equity));
    }

    @Test
    public void feedsReportSetsAddedAgainstReducedPerFeed() {
        // Added per feed is the sum of purchase quantities, 50 + 30 = 80, and reduced is the 20
        // consumed; prices play no part in this table.
        WalletApplication.setOnetimePurchase(true);
        FeedNameModel maize = feedName("Maize");
        feedPurchase(maize, 50, 100);
        feedPurchase(maize, 30, 60);
        ReducedFeedModel fed = new ReducedFeedModel();
        fed.setFeedName(maize);
        fed.setQuantity(20);
        fed.setRemark("CONSUMED");
        fed.setDate(today());
        fed.setDescription("");
        ReducedFeedsAdapter.getInstance().addRecord(fed, INSERT);

        // The feeds report opens from the btn_milk button.
        FeedsReportActivity report = openFromHub(R.id.btn_milk, FeedsReportActivity.class);

        List<String> summary = texts(report.findViewById(R.id.table_records));
        // The table's texts are flattened, so the Maize row is the label followed by its next two
        // cells.
        int row = summary.indexOf("Maize");
        assertEquals(List.of("Maize", "80", "20"), summary.subList(row, row + 3));
    }

    @Test
    public void weightReportCountsWeighedAndUnweighedActivePigs() {
        // Three active pigs, two of them weighed today, give totals of 3, 2 and 1.
        WalletApplication.setOnetimePurchase(true);
        event(pig("A1", "MALE", "boar", "active"), "WEIGHED", today());
        event(pig("A2", "FEMALE", "sow", "active"), "WEIGHED", today());
        pig("A3", "FEMALE", "gilt", "active");

        WeightReportActivity report = openFromHub(R.id.btn_weight, WeightReportActivity.class);

        assertEquals("3", text(report, R.id.number_of_active_cattle));
        assertEquals("2", text(report, R.id.number_of_active_cattle_with_weight_records));
        assertEquals("1", text(report, R.id.number_of_active_cattle_with_no_weight_records));
    }

    @Test
    public void pregnancyReportShowsTheExpectedDeliveryDate() {
        // As the breeding-status menu sets it.
        ContentValues pregnant = new ContentValues();
        // Sets second_stage the way the breeding-status menu does; without it these sows would not
        // be treated as pregnant.
        pregnant.put("second_stage", "pregnant");
        PigModel confirmed = pig("S1", "FEMALE", "sow", "active");
        PigAdapter.getInstance().updateRecord(confirmed.getUid(), pregnant);
        EventModel check = new EventModel();
        check.setPig(confirmed);
        check.setType("PREGNANT");
        // Checked 30 days ago, with a delivery date 40 days ahead.
        check.setDate(daysFromToday(-30));
        check.setDeliveryDate(daysFromToday(40));
        check.setNotes("");
        EventAdapter.getInstance().addRecord(check, INSERT);
        PigModel served = pig("S2", "FEMALE", "sow", "active");
        PigAdapter.getInstance().updateRecord(served.getUid(), pregnant);
        // Served 14 days ago with no delivery date, so the due date is −14 + 114 = 100 days from
        // today.
        event(served, "INSEMINATED", daysFromToday(-14));

        PregnancyReportActivity report = openFromHub(R.id.btn_pregnancies, PregnancyReportActivity.class);

        List<String> rows = texts(report.findViewById(R.id.table_records));
        // The pregnancy check's delivery date; without one, the service date plus 114 days.
        assertEquals(Utils2.formatDateShort(daysFromToday(40)), rows.get(rows.indexOf("S1") + 1));
        assertEquals(Utils2.formatDateShort(daysFromToday(100)), rows.get(rows.indexOf("S2") + 1));
        // S1 is due in 40 days and S2 in 100, and the earlier due date is listed first.
        assertTrue(rows.indexOf("S1") < rows.indexOf("S2"));
    }

    @Test
    public void inseminationButtonOpensBreedingInsights() {
        // A non-lactating gilt served twice, 60 and 20 days ago. Its row reads the tag, a count of
        // 2, then 0 and the advice text.
        WalletApplication.setOnetimePurchase(true);
        PigModel gilt = pig("G1", "FEMALE", "gilt", "active");
        ContentValues dry = new ContentValues();
        dry.put("second_stage", "non_lactating");
        PigAdapter.getInstance().updateRecord(gilt.getUid(), dry);
        event(gilt, "INSEMINATED", daysFromToday(-60));
        event(gilt, "INSEMINATED", daysFromToday(-20));

        InseminationInsightsActivity report = openFromHub(R.id.btn_inseminations, InseminationInsightsActivity.class);

        List<String> rows = texts(report.findViewById(R.id.table_records));
        int row = rows.indexOf("G1");
        assertEquals(List.of("G1", "2", "0", "Check semen used or pig's fertility."), rows.subList(row, row + 4));
    }

    @Test
    public void lineChartPlotsIncomesAndSavesAPngImage() {
        // With a single income of 25, the first data set's points add up to 25, which shows that
        // set is the incomes series.
        income("OTHER", null, null, "Grant", 25);
        TransactionsReportActivity report = openFromHub(R.id.btn_transactions, TransactionsReportActivity.class);
        report.findViewById(R.id.btn_line_chart).performClick();
        LineChartActivity chart = startNext(report, LineChartActivity.class);
        float incomes = 0;
        for (Entry point : chart.mChart.getData().getDataSets().get(0).getEntries()) incomes += point.getY();
        assertEquals(25f, incomes, 0f);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The shadow ContentResolver routes bytes written to this media URI into the buffer, so
        // the saved image can be inspected.
        shadowOf(chart.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), image);

        // The print_pdf menu item triggers the save.
        shadowOf(chart).clickMenuItem(R.id.print_pdf);

        byte[] png = image.toByteArray();
        // A PNG file opens with a signature byte followed by the ASCII letters "PNG", so bytes 1
        // to 3 spell it.
        assertTrue(png.length > 8);
        assertEquals("PNG", new String(png, 1, 3));
    }

    // ---- helpers: records as the app's forms store them ----

    private static String today() {
        return daysFromToday(0);
    }

    /**
     * Calendar.add rolls over months and years, and negative values go back in time. The result is
     * formatted with Utils2.formatDate, the same form the tests' records are stored with.
     */
    private static String daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return Utils2.formatDate(calendar.getTime());
    }

    /**
     * Birth and entry dates and the BORN add case are fixed, and optional text fields are blank
     * rather than null. Callers use getUid on the returned model, so the insert is expected to
     * leave the uid set on it.
     */
    private static PigModel pig(String tag, String gender, String stage, String status) {
        PigModel pig = new PigModel();
        pig.setTagNo(tag);
        pig.setName("");
        pig.setGender(gender);
        pig.setDateOfBirth("2023-01-10");
        pig.setFarmEntryDate("2023-01-10");
        pig.setAddCase("BORN");
        pig.setStatus(status);
        pig.setStage(stage);
        pig.setNotes("");
        pig.setLitterNo("");
        PigAdapter.getInstance().addRecord(pig, INSERT);
        return pig;
    }

    /**
     * Dated as given, with blank notes; pregnancy checks that need a delivery date are built by
     * hand instead.
     */
    private static EventModel event(PigModel pig, String type, String date) {
        EventModel event = new EventModel();
        event.setPig(pig);
        event.setType(type);
        event.setDate(date);
        event.setNotes("");
        EventAdapter.getInstance().addRecord(event, INSERT);
        return event;
    }

    /**
     * The type decides which one of category, pig or name the income carries, and callers pass
     * null or blank for the others. Every income is dated today.
     */
    private static void income(String type, IncomeCategoryRecord category, PigModel pig, String name, double amount) {
        IncomeModel income = new IncomeModel();
        income.setType(type);
        income.setIncomeCategory(category);
        income.setPig(pig);
        income.setName(name);
        income.setAmount(amount);
        income.setDate(today());
        income.setNotes("");
        income.setReceiptNo("");
        IncomeAdapter.getInstance().addRecord(income, INSERT);
    }

    private static FeedNameModel feedName(String name) {
        FeedNameModel feedName = new FeedNameModel();
        feedName.setName(name);
        FeedNameAdapter.getInstance().addRecord(feedName, INSERT);
        return feedName;
    }

    /**
     * The price is the purchase's total cost, and the date is today.
     */
    private static void feedPurchase(FeedNameModel feedName, float quantity, double price) {
        Feed feed = new Feed();
        feed.setFeedName(feedName);
        feed.setQuantity(quantity);
        feed.setPrice(price);
        feed.setDate(today());
        feed.setDescription("");
        FeedAdapter.getInstance().addRecord(feed, INSERT);
    }

    // ---- helpers: screens ----

    /** Clicks the hub's button and starts the report it asked for. */
    private static <T extends Activity> T openFromHub(int buttonId, Class<T> report) {
        // A new hub is built each time so intents started by an earlier hub cannot be picked up.
        ReportActivity hub = Robolectric.buildActivity(ReportActivity.class).setup().get();
        hub.findViewById(buttonId).performClick();
        return startNext(hub, report);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // The intent is consumed here and must name the expected class; it is then passed to the
        // new screen so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling lets the screen's queued loads fill its views before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a table's TextViews, row by row. */
    private static List<String> texts(View view) {
        // The walk is depth-first in child order, so a table's cells come out row by row; views
        // that are neither TextViews nor ViewGroups add nothing.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
