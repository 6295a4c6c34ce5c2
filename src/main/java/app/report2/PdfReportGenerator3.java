package app.report2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import model.Expense;
import model.Feed;
import model.IncomeModel;

import app.util.PdfDocumentInfo;
import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeCategoryAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Objects;

import p9.e_2;
import p9.h0_2;
import p9.i0_2;
import p9.j0_2;
import p9.k_2;
import p9.p_2;
import p9.s_2;

import v9.j2_2;
import v9.l_2;
import v9.n2;
import v9.q3_2;

public class PdfReportGenerator3 {
    private File reportFile;
    OutputStream outputStream;
    q3_2 pdfWriter;
    private k_2 pdfDocument;
    private p_2 headingFont = new p_2(p_2.b_2.TIMES_ROMAN, 17f, 1);
    private p_2 subheadingFont = new p_2(p_2.b_2.TIMES_ROMAN, 15f, 1);
    private p_2 bodyFont = new p_2(p_2.b_2.TIMES_ROMAN, 15f, 1);
    private p_2 negativeAmountFont = new p_2(p_2.b_2.TIMES_ROMAN, 17f, 1, e_2.g);
    private p_2 footerFont = new p_2(p_2.b_2.TIMES_ROMAN, 14f, 1);
    private p_2 titleFont = new p_2(p_2.b_2.TIMES_ROMAN, 20f, 1, e_2.g);
    private i0_2 currentParagraph;
    private Context context;
    Uri outputUri;
    IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    /**
     * Running totals kept on the instance between table calls. Each table overwrites its own
     * total.
     */
    double totalIncome = 0;
    double totalExpenses = 0;
    /**
     * When true, addExpenseTable leaves out its net line. addSummaryTable always prints net.
     */
    public boolean hideNet = false;


    public PdfReportGenerator3(Context context) {
        this.context = context;
    }

    // Method to set the output file (report location)
    private void prepareOutputFile() {
        // On Android 10+ the PDF goes through MediaStore into Downloads/Piggery_Manager and
        // reportFile stays null. Before 10 only reportFile is set, and outputStream stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // create save path in android 10 and up
            String dateTime = Utils2.buildTimestampName();
            String fileName = "Transactions_Report_" + dateTime + ".pdf";

            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager");
            // insert can return null, and then requireNonNull throws NullPointerException. That is
            // not a FileNotFoundException, so it is not caught here.
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


        } else {
            // create save path before android 10
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            if (!folder.exists()) {
                folder.mkdir();
            }

            String timeStamp = Utils2.buildTimestampName();

            String fname = "Transactions_Report_" + timeStamp + ".pdf";
            // This only names the file. It is created when generateReport opens a FileOutputStream
            // on it.
            reportFile = new File(folder, fname);
        }
    }


    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void styleDialogButtons(Activity activity, DialogInterface dialogInterface) {
        Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
        b.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        b.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams message_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Keeps the positive button 20 px off each side.
        message_params.setMargins(20, 0, 20, 0);
        b.setLayoutParams(message_params);
    }

    private void showReportGeneratedDialog(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.title_report_generated));
        alertDialog.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.okay, (dialog, which) -> cancelDialog(dialog, which));
        Dialog dialog = alertDialog.create();
        // Buttons are styled in the show listener because AlertDialog.getButton returns null until
        // the dialog is shown.
        dialog.setOnShowListener(d -> styleDialogButtons(activity, d));
        dialog.show();
    }

    public void addParagraph(String text) {
        try {
            currentParagraph = new i0_2(text, bodyFont);
            currentParagraph.A0(5);
            currentParagraph.B0(5);
            currentParagraph.u0(1);
            pdfDocument.d(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * currentParagraph must already exist. addTitle creates an empty one first, and a null
     * currentParagraph throws NullPointerException.
     */
    public void addElement(i0_2 paragraph) {
        paragraph.u0(1);
        currentParagraph.add(paragraph);
    }

    public void addLogo() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            Bitmap gottenLogo = Utils2.loadLogoBitmap(context);
            s_2 image;
            if (gottenLogo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                gottenLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = s_2.v0(stream.toByteArray());
                // A custom logo is scaled to a width of 110 with its aspect ratio kept. For
                // example, a ratio of 2 gives a height of 55.
                float newWidth = 110;
                float aspectRatio = image.E() / (float) image.s();
                float newHeight = newWidth / aspectRatio;
                image.c1(newWidth, newHeight);
            } else {
                // The bundled logo is used at its own size, without the scaling above.
                Bitmap bitmap = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = s_2.v0(stream.toByteArray());
            }
            image.g1(1);
            pdfDocument.d(image);

            // The hint is printed only when no custom logo is set.
            if(null == gottenLogo){
                addParagraph("Set farm's logo under app settings!");
            }
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void setDocumentInfo(String farmName, String ownerNames, String date) {
        pdfDocument.k(farmName);
        pdfDocument.j(ownerNames);
        pdfDocument.f(date);


    }

    public void addLeftParagraph(String text) {
        try {
            currentParagraph = new i0_2(text, bodyFont);
            currentParagraph.A0(5);
            currentParagraph.B0(5);
            currentParagraph.u0(0);
            pdfDocument.d(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addWebsiteFooter() {
        try {
            l_2.W(pdfWriter.a0(), 1, new j0_2("www.farmreports.example"), 110, 30, 0);

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addTitle(String farmName, String ownerNames, String date) {
        try {
            // Fresh container for the three title lines added through addElement.
            currentParagraph = new i0_2();
            addElement(new i0_2(farmName, headingFont));
            addElement(new i0_2(ownerNames, subheadingFont));
            addElement(new i0_2("Date: " + date, titleFont));
            currentParagraph.A0(30);
            pdfDocument.d(currentParagraph);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    public void openReport(Activity activity) {
        // A null reportFile means prepareOutputFile took the Android 10+ MediaStore path, so
        // outputUri is used instead. If that insert failed, nothing is opened and no message is
        // shown.
        if (null == reportFile) {
            if (null != outputUri) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer app gets read access only to this URI through the flag.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType (outputUri, "application/pdf");
                try {
                    activity.startActivity(intent);
                    try {
                        // The MediaStore stream is closed whether or not a viewer was found.
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (ActivityNotFoundException e) {
                    showReportGeneratedDialog(activity);
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } else if (reportFile.exists()) {
            // The authority must match a FileProvider declared in the manifest as
            // "<package>.provider". Otherwise getUriForFile throws IllegalArgumentException.
            Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", reportFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(path, "application/pdf");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showReportGeneratedDialog(activity);
            }
        } else {
            // On older Android a missing file usually means the FileOutputStream in generateReport
            // could not be created.
            Utils2.showMessage("No file found! Check if the app is granted storage permission under device settings!");
        }
    }

    public void closeDocument() {
        pdfDocument.close();
    }

    public void addExpenseTable(String[] headers, Cursor cursor) {
        try {
            float[] columnWidths = {10f, 20f, 10f, 15f};
            currentParagraph = new i0_2();
            currentParagraph.g0(bodyFont);
            n2 table = new n2(headers.length);
            table.y0(100);
            table.v0(20f);
            table.z0(columnWidths);

            j2_2 sectionHeader = new j2_2(new j0_2("Expense Records", headingFont));
            sectionHeader.C0(4);
            sectionHeader.E0(30f);
            sectionHeader.F0(0);
            sectionHeader.H0(4f);
            table.a(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                j2_2 headerCell = new j2_2(new j0_2(headers[i], subheadingFont));
                headerCell.H0(4f);
                headerCell.S(e_2.k);
                headerCell.F0(0);
                table.a(headerCell);
            }

            // Local sum, copied to totalExpenses only after all rows were read.
            double total = 0.0;

            while (cursor.moveToNext()) {
                Expense expense = expenseAdapter.buildModelInstance(cursor);
                String data2 = expense.getType();
                String data1 = expense.getDate();
                String data3 = expense.getNotes();
                String data4;
                double data2ActualValue = expense.getAmount();
                if ("CATEGORY".equals(data2)) {
                    // get the category name
                    data4 = expense.getCategory().getName();
                } else if ("FEEDS".equals(data2)) {
                    Feed feed = expense.getFeed();
                    data2ActualValue = feed.getAmount();
                    data1 = feed.getDate();
                    data3 = feed.getNotes();
                    data4 = feed.getCategory().getName() + " (" + Utils2.formatNumber(feed.getQuantity()) + ")";
                } else {
                    // this has no relationship with another table
                    // don't bother to determine the type of expense
                    data4 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                }
                total += data2ActualValue;
                double finalData2ActualValue = data2ActualValue;
                // Column order is date, name, amount, notes. The loop below indexes this array by
                // headers.length, so more than four headers throws and the table is lost.
                String[] data = new String[]{data1, data4, Utils2.formatCurrencyNoSymbol(finalData2ActualValue), data3};
                for (int i = 0; i < headers.length; i++) {
                    j2_2 cell = new j2_2(new j0_2(data[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }

            }
            totalExpenses = total;

            j2_2 totalLabel = new j2_2(new j0_2("Total", subheadingFont));
            totalLabel.C0(2);
            totalLabel.F0(0);
            totalLabel.S(e_2.c);
            totalLabel.H0(4f);
            table.a(totalLabel);
            j2_2 totalValue = new j2_2(new j0_2("" + Utils2.formatCurrency(total), subheadingFont));
            totalValue.C0(1);
            totalValue.F0(0);
            totalValue.H0(4f);
            totalValue.S(e_2.c);
            table.a(totalValue);

            j2_2 spacingCell = new j2_2(new j0_2("", subheadingFont));
            spacingCell.C0(1);
            spacingCell.F0(0);
            spacingCell.H0(4f);
            spacingCell.S(e_2.c);
            table.a(spacingCell);

            table.q0(true);
            currentParagraph.add(table);
            pdfDocument.d(currentParagraph);

            // The cursor is closed here only on success. If a row throws, the catch skips this
            // call.
            Utils2.closeCursor(cursor);

            // The net line depends on totalIncome, which only addIncomeTable sets. Call
            // addIncomeTable first or income counts as 0 here. For example, income 500 and
            // expenses 200 give "Net: 300" in that order, but -200 the other way round.
            if(!hideNet){
                double net = totalIncome - totalExpenses;
                currentParagraph = new i0_2("Net:   " + Utils2.formatCurrency(net), net >= 0 ? bodyFont : negativeAmountFont);
                currentParagraph.A0(20f);
                currentParagraph.B0(10f);
                currentParagraph.u0(2);
                pdfDocument.d(currentParagraph);
            }
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }

    }

    public void addIncomeTable(String[] headers, Cursor cursor) {
        try {
            float[] columnWidths = {10f, 20f, 10f, 15f};
            currentParagraph = new i0_2();
            currentParagraph.g0(bodyFont);
            n2 table = new n2(headers.length);
            table.y0(100);
            table.v0(20f);
            table.z0(columnWidths);

            j2_2 sectionHeader = new j2_2(new j0_2("Income Records", headingFont));
            sectionHeader.C0(4);
            sectionHeader.E0(30f);
            sectionHeader.F0(0);
            sectionHeader.H0(4f);
            table.a(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                j2_2 headerCell = new j2_2(new j0_2(headers[i], subheadingFont));
                headerCell.H0(4f);
                headerCell.S(e_2.k);
                headerCell.F0(0);
                table.a(headerCell);
            }

            double total = 0.0;

            while (cursor.moveToNext()) {
                IncomeModel incomeModel = incomeAdapter.buildModelInstance(cursor);
                String data2 = incomeModel.getType();
                String data3;
                // The total uses the model's amount, but the amount shown in the row is read
                // straight from the cursor's "amount" column. Date and notes also come from the
                // cursor, not the model.
                total += incomeModel.getAmount();

                if ("CATEGORY".equals(data2)) {
                    // get the category name
                    data3 = incomeModel.getCategory().getName();
                } else if ("PIG".equals(data2)) {
                    data3 = context.getResources().getString(R.string.pig_income) + " (" + incomeModel.getPig().getTagNumber() + ", " + incomeModel.getPig().getName() +")";
                } else {
                    // this has no relationship with another table
                    // don't bother to determine the type of income
                    data3 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                }
                String[] data = new String[]{
                        cursor.getString(cursor.getColumnIndexOrThrow("date")),
                        data3,
                        Utils2.formatCurrencyNoSymbol(cursor.getDouble(cursor.getColumnIndexOrThrow("amount"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    j2_2 cell = new j2_2(new j0_2(data[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }

            }
            // totalIncome is written only after every row has been read. If any row throws, the
            // catch skips this line and totalIncome keeps its earlier value.
            totalIncome = total;

            j2_2 totalLabel = new j2_2(new j0_2("Total", subheadingFont));
            totalLabel.C0(2);
            totalLabel.F0(0);
            totalLabel.S(e_2.c);
            totalLabel.H0(4f);
            table.a(totalLabel);
            j2_2 totalValue = new j2_2(new j0_2("" + Utils2.formatCurrency(total), subheadingFont));
            totalValue.C0(1);
            totalValue.S(e_2.c);
            totalValue.F0(0);
            totalValue.H0(4f);
            table.a(totalValue);

            j2_2 spacingCell = new j2_2(new j0_2("", subheadingFont));
            spacingCell.C0(1);
            spacingCell.S(e_2.c);
            spacingCell.F0(0);
            spacingCell.H0(4f);
            table.a(spacingCell);

            table.q0(true);
            currentParagraph.add(table);
            pdfDocument.d(currentParagraph);
            Utils2.closeCursor(cursor);
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }
    }

    public void addSummaryTable(String[] headers, Map<String, String> incomes, Map<String, String> expenses, Map<String, String> computed) {
        try {
            float[] columnWidths = {40f, 10f};
            currentParagraph = new i0_2();
            currentParagraph.g0(bodyFont);
            n2 table = new n2(headers.length);
            table.y0(100);
            table.v0(20f);
            table.z0(columnWidths);

            j2_2 sectionHeader = new j2_2(new j0_2("Income", headingFont));
            sectionHeader.C0(2);
            sectionHeader.E0(30f);
            sectionHeader.F0(0);
            sectionHeader.H0(4f);
            table.a(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                j2_2 headerCell = new j2_2(new j0_2(headers[i], subheadingFont));
                headerCell.H0(4f);
                headerCell.S(e_2.k);
                headerCell.F0(0);
                table.a(headerCell);
            }

            // Rows appear in the map's own iteration order, so sort the map beforehand if order
            // matters.
            for (Map.Entry<String, String> income : incomes.entrySet()) {
                // Each row has only key and value, so headers must have at most two entries here.
                String[] data = new String[]{
                        income.getKey(),
                        income.getValue()
                };
                for (int i = 0; i < headers.length; i++) {
                    j2_2 cell = new j2_2(new j0_2(data[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            j2_2 totalLabel = new j2_2(new j0_2("Total", subheadingFont));
            totalLabel.F0(0);
            totalLabel.S(e_2.c);
            totalLabel.H0(4f);
            table.a(totalLabel);
            // A missing "income_total" counts as 0. A value that is not a number throws
            // NumberFormatException, and that drops only this income table.
            String incomeTotalText = computed.get("income_total");
            j2_2 totalValue = new j2_2(new j0_2("" + Utils2.formatCurrency(Double.parseDouble(incomeTotalText == null ? "0.0" : incomeTotalText)), subheadingFont));
            totalValue.F0(0);
            totalValue.H0(4f);
            totalValue.S(e_2.c);
            table.a(totalValue);
            currentParagraph.add(table);
            pdfDocument.d(currentParagraph);
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }

        // The expenses block has its own try, so it is still written if the income table above
        // failed.
        try {
            // Three empty paragraphs space the expenses table away from the income table.
            addLeftParagraph("");
            addLeftParagraph("");
            addLeftParagraph("");
            float[] columnWidths = {40f, 10f};
            currentParagraph = new i0_2();
            currentParagraph.g0(bodyFont);
            n2 table = new n2(headers.length);
            table.y0(100);
            table.v0(20f);
            table.z0(columnWidths);

            j2_2 sectionHeader = new j2_2(new j0_2("Expenses", headingFont));
            sectionHeader.C0(2);
            sectionHeader.E0(30f);
            sectionHeader.F0(0);
            sectionHeader.H0(4f);
            table.a(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                j2_2 headerCell = new j2_2(new j0_2(headers[i], subheadingFont));
                headerCell.H0(4f);
                headerCell.S(e_2.k);
                headerCell.F0(0);
                table.a(headerCell);
            }

            for (Map.Entry<String, String> expense : expenses.entrySet()) {
                String[] data = new String[]{
                        expense.getKey(),
                        expense.getValue()
                };
                for (int i = 0; i < headers.length; i++) {
                    j2_2 cell = new j2_2(new j0_2(data[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            j2_2 totalLabel = new j2_2(new j0_2("Total", subheadingFont));
            totalLabel.F0(0);
            totalLabel.S(e_2.c);
            totalLabel.H0(4f);
            table.a(totalLabel);
            String expensesTotalText = computed.get("expenses_total");
            // A missing "expenses_total" counts as 0. A value that is not a number drops this
            // table and the net line after it.
            double expenses_total = Double.parseDouble(expensesTotalText == null ? "0.0" : expensesTotalText);
            j2_2 totalValue = new j2_2(new j0_2("" + Utils2.formatCurrency(expenses_total), subheadingFont));
            totalValue.F0(0);
            totalValue.S(e_2.c);
            totalValue.H0(4f);
            table.a(totalValue);
            table.q0(true);
            currentParagraph.add(table);
            pdfDocument.d(currentParagraph);

            // This net line ignores hideNet and is written whenever the expenses table succeeds.
            String incomeTotalText = computed.get("income_total");
            double ic = Double.parseDouble(incomeTotalText != null ? incomeTotalText : "0.0");
            double net = ic - expenses_total;
            // Zero counts as non-negative and uses bodyFont. Only amounts below zero get
            // negativeAmountFont.
            currentParagraph = new i0_2("Net:   " + Utils2.formatCurrency(net), net >= 0 ? bodyFont : negativeAmountFont);
            currentParagraph.A0(20f);
            currentParagraph.B0(10f);
            currentParagraph.u0(2);
            pdfDocument.d(currentParagraph);
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }
    }

    /**
     * Must run before any add method or setDocumentInfo, because those use pdfDocument, which is
     * set only here.
     */
    public void generateReport() {
        prepareOutputFile(); //create output file
        try {
            pdfDocument = new k_2(h0_2.k.R());
            PdfDocumentInfo info = new PdfDocumentInfo();
            // The branch matches prepareOutputFile: the MediaStore stream on Android 10+, a file
            // stream on reportFile before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pdfWriter = q3_2.h0(pdfDocument, outputStream);
            } else {
                pdfWriter = q3_2.h0(pdfDocument, new FileOutputStream(reportFile));
            }
            pdfWriter.K0(info);
            pdfDocument.a();
        } catch (Exception createFile) {
            Log.e("createFile", createFile.toString());
        }
    }

    public void endDocument() {
        pdfDocument.b();
    }
}
