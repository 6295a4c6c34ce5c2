/*
 * Shows the reports menu: seven buttons, each opening one report activity in a new task. The
 * feeds, weight, insemination and events buttons first show the premium dialog when
 * WalletApplication.shouldShowAds is true. Every button except weight also needs a role permission
 * from WalletApplication; otherwise a warning toast names the missing permission.
 * showPremiumDialog either sends a user with no stored email to sign up, or shows a subscribe or
 * renew dialog whose positive button may open SubscriptionActivity.
 */
package com.zallevex.piggery_manager.ui.reports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.zallevex.piggery_manager.ui.sync.SignupActivity;
import com.zallevex.piggery_manager.ui.sync.SubscriptionActivity;

public class ReportActivity extends BiometricLockActivity {

    /**
     * The button fields are filled by ButterKnife.bind in onCreate, which runs before the click
     * listeners are set on them.
     */
    @BindView(R.id.btn_cattle)
    AppCompatButton btnCattle;

    /**
     * btnMilk opens the feeds report through onFeedsClick.
     */
    @BindView(R.id.btn_milk)
    AppCompatButton btnMilk;

    @BindView(R.id.btn_events)
    AppCompatButton btnEvents;

    @BindView(R.id.btn_transactions)
    AppCompatButton btnTransactions;

    @BindView(R.id.btn_inseminations)
    AppCompatButton btnInsemination;

    @BindView(R.id.btn_pregnancies)
    AppCompatButton btnPregnancies;

    @BindView(R.id.btn_weight)
    AppCompatButton btnWeight;


    /**
     * The ad check comes first, then the feeds report permission.
     */
    private void onFeedsClick(View view) {
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else {
            if (WalletApplication.hasPermission(WalletApplication.viewFeedsReportPermission)) {
                Intent intent = new Intent(ReportActivity.this, FeedsReportActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Utils2.showWarningToast(this.getString(R.string.not_allowed) + WalletApplication.viewFeedsReportPermission + this.getString(R.string.ask_farm_owner));
            }
        }
    }

    /**
     * Only the ad check applies; no role permission is checked for the weight report.
     */
    private void onWeightClick(View view) {
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else {
            Intent intent = new Intent(ReportActivity.this, WeightReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void onInseminationClick(View view) {
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else {
            if (WalletApplication.hasPermission(WalletApplication.viewInseminationTrackerPermission)) {
                Intent intent = new Intent(ReportActivity.this, InseminationInsightsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Utils2.showWarningToast(this.getString(R.string.not_allowed) + WalletApplication.viewInseminationTrackerPermission + this.getString(R.string.ask_farm_owner));
            }
        }
    }

    /**
     * No ad check; only the pregnancy report permission decides.
     */
    private void onPregnancyClick(View view) {
        if (WalletApplication.hasPermission(WalletApplication.viewPregnancyReportPermission)) {
            Intent intent = new Intent(ReportActivity.this, PregnancyReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Utils2.showWarningToast(this.getString(R.string.not_allowed) + WalletApplication.viewPregnancyReportPermission + this.getString(R.string.ask_farm_owner));
        }
    }


    /**
     * The dialog closes in every case, and SubscriptionActivity opens only when the user has no
     * email or is a super user. So a signed-in ordinary user, who was shown the okay label, only
     * sees the dialog close.
     */
    private void onSubscribeClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (Utils2.isBlank(WalletApplication.getUserEmail()) || WalletApplication.isSuperUser()) {
            Intent intent = new Intent(this, SubscriptionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
    }

    /**
     * Only cancels the dialog; it is static because it touches no activity state.
     */
    private static void onDismissClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Negative button gets the danger colour and positive the neutral colour, both with white text
     * and no forced capitals. The positive button also gets 20 px side margins.
     */
    private void styleDialogButtons(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(getResources().getColor(R.color.danger_button_color));
        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(R.color.neutral_button_color));
        negativeButton.setTextColor(getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(getResources().getColor(R.color.bpWhite));

        negativeButton.setAllCaps(false);
        positiveButton.setAllCaps(false);
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveParams.setMargins(20, 0, 20, 0);
        positiveButton.setLayoutParams(positiveParams);
    }


    /**
     * No ad check; the pigs report permission decides whether PigReportActivity opens.
     */
    private void onCattleClick(View view) {
        if (WalletApplication.hasPermission(WalletApplication.viewPigsReportPermission)) {
            Intent intent = new Intent(ReportActivity.this, PigReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Utils2.showWarningToast(getString(R.string.not_allowed) + WalletApplication.viewPigsReportPermission + getString(R.string.ask_farm_owner));
        }
    }

    private void onEventsClick(View view) {
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else {
            if (WalletApplication.hasPermission(WalletApplication.viewEventsReportPermission)) {
                Intent intent = new Intent(ReportActivity.this, EventsReportActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Utils2.showWarningToast(this.getString(R.string.not_allowed) + WalletApplication.viewEventsReportPermission + this.getString(R.string.ask_farm_owner));
            }

        }


    }

    /**
     * No ad check; only the transactions report permission is checked.
     */
    private void onTransactionsClick(View view) {
        if (WalletApplication.hasPermission(WalletApplication.viewTransactionsReportPermission)) {
            Intent intent = new Intent(ReportActivity.this, TransactionsReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Utils2.showWarningToast(this.getString(R.string.not_allowed) + WalletApplication.viewTransactionsReportPermission + this.getString(R.string.ask_farm_owner));
        }

    }


    /**
     * With web subscription active and no stored email, the user goes to SignupActivity instead of
     * a dialog. Otherwise the dialog texts depend on whether an email is stored: none gives the
     * premium-feature title and message, and one gives the renew texts. Both messages are
     * formatted with the monthly price first, then the yearly price.
     */
    public void showPremiumDialog() {
        if (WalletApplication.isSubscriptionWebActive() && Utils2.isBlank(WalletApplication.getUserEmail())) {
            Intent intent = new Intent(ReportActivity.this, SignupActivity.class);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
            builder.setTitle(this.getString( Utils2.isBlank(WalletApplication.getUserEmail()) ? R.string.title_premium_feature : R.string.title_renew_account));
            builder.setMessage(Utils2.fromHtmlCompat(Utils2.isBlank(WalletApplication.getUserEmail()) ?String.format(this.getString(R.string.message_premium_feature), WalletApplication.getMonthlyPrice(), WalletApplication.getYearlyPrice()): String.format(this.getString(R.string.message_renew_account), WalletApplication.getMonthlyPrice(), WalletApplication.getYearlyPrice())));
            builder.setCancelable(true);
            // Button label: farm_account with no email, title_renew_subscription for a super user,
            // okay for anyone else.
            int label = Utils2.isBlank(WalletApplication.getUserEmail()) ? R.string.farm_account : WalletApplication.isSuperUser() ? R.string.title_renew_subscription : R.string.okay;
            builder.setPositiveButton(label, (dialog, which) -> onSubscribeClick(dialog, which));
            builder.setNegativeButton(R.string.label_dismiss, (dialog, which) -> onDismissClick(dialog, which));
            Dialog alertDialog = builder.create();
            // Styling waits for onShow because AlertDialog creates its buttons only when shown;
            // before that getButton returns null.
            alertDialog.setOnShowListener(dialog -> {
                this.styleDialogButtons(dialog);
            });
            alertDialog.show();
        }
    }

    /**
     * Binds the views first, since each button field must be set before its click handler is
     * attached; the toolbar shows the reports title and a back arrow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_home);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_reports));
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        btnCattle.setOnClickListener((view) -> {
            onCattleClick(view);
        });

        btnEvents.setOnClickListener((view) -> {
            onEventsClick(view);
        });

        btnTransactions.setOnClickListener((view) -> {
            onTransactionsClick(view);
        });

        btnMilk.setOnClickListener((view) -> {
            onFeedsClick(view);
        });

        btnWeight.setOnClickListener((view) -> {
            onWeightClick(view);
        });

        btnInsemination.setOnClickListener((view) -> {
            onInseminationClick(view);
        });

        btnPregnancies.setOnClickListener((view) -> {
            onPregnancyClick(view);
        });
    }

    /**
     * Adds no items of its own and skips the base class, so this screen has no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the back arrow is handled: it sets RESULT_CANCELED and finishes; every other id returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return super.onOptionsItemSelected(item);
        }


        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
