/*
 * Builds a landscape A4 PDF report of farm income and expense records with iText, saves it under
 * Downloads/Piggery_Manager, and hands it to a PDF viewer. The expected call order is:
 * constructor, then generateReport to create and open the document and pick the output target,
 * then the add* methods to write content, then closeDocument, and finally openReport. On Android
 * 10 and later the bytes go through a MediaStore URI and stream; on older versions they go to a
 * plain File. All methods share pdfDocument and currentParagraph. addExpenseTable reads
 * totalIncome for its net line, so addIncomeTable must run first for that net to include income.
 */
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

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;

import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfReportGenerator3 {
    /**
     * Set only on the pre-Android 10 path, so it stays null on newer devices; openReport uses that
     * null to choose its MediaStore branch.
     */
    private File reportFile;
    /**
     * Assigned only on the Android 10+ path from the MediaStore row; openReport closes it after
     * launching the viewer or showing the dialog.
     */
    OutputStream outputStream;
    /**
     * Needed by addWebsiteFooter, which draws on the writer's direct content instead of adding
     * flowing elements.
     */
    PdfWriter pdfWriter;
    private Document pdfDocument;
    private Font headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 17f, Font.BOLD);
    private Font subheadingFont = new Font(Font.FontFamily.TIMES_ROMAN, 15f, Font.BOLD);
    private Font bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15f, Font.BOLD);
    /**
     * Used only for a Net line whose value is below zero, so a loss prints in red.
     */
    private Font negativeAmountFont = new Font(Font.FontFamily.TIMES_ROMAN, 17f, Font.BOLD, BaseColor.RED);
    private Font footerFont = new Font(Font.FontFamily.TIMES_ROMAN, 14f, Font.BOLD);
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 20f, Font.BOLD, BaseColor.RED);
    /**
     * The paragraph most recently built by an add* method; addElement appends to it, so it must be
     * set before addElement is called.
     */
    private Paragraph currentParagraph;
    private Context context;
    /**
     * Content URI of the inserted MediaStore Downloads row, or null if no row was inserted;
     * openReport does nothing on the Android 10+ branch while it is null.
     */
    Uri outputUri;
    IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    /**
     * Written by addIncomeTable and read by the net line in addExpenseTable; it stays 0 if the
     * income table was not built before the expense table.
     */
    double totalIncome = 0;
    double totalExpenses = 0;
    /**
     * When true, addExpenseTable leaves out its Net line; addSummaryTable ignores this flag and
     * always prints its net.
     */
    public boolean hideNet = false;


    public PdfReportGenerator3(Context context) {
        this.context = context;
    }

    // Method to set the output file (report location)
    private void prepareOutputFile() {
        // Scoped storage on Android 10+ is written through MediaStore, so a row is inserted and a
        // stream opened instead of building a File path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // create save path in android 10 and up
            String dateTime = Utils2.buildTimestampName();
            String fileName = "Transactions_Report_" + dateTime + ".pdf";

            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // RELATIVE_PATH places the file in a Piggery_Manager subfolder of the public Downloads
            // collection.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager");
            // insert can return null, and then requireNonNull throws NullPointerException. That is
            // not a FileNotFoundException, so it is not caught here; generateReport logs it and
            // leaves the document unopened.
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                // If opening fails, the exception is only printed and outputStream keeps its
                // earlier value, which is null on first use.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


        } else {
            // create save path before android 10
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            // mkdir creates only the last folder level and its result is ignored; if the folder is
            // still missing, the FileOutputStream in generateReport fails and that failure is
            // logged there.
            if (!folder.exists()) {
                folder.mkdir();
            }

            String timeStamp = Utils2.buildTimestampName();

            String fname = "Transactions_Report_" + timeStamp + ".pdf";
            // Only a path is built here; the file itself is created when generateReport opens a
            // FileOutputStream on it.
            reportFile = new File(folder, fname);
        }
    }


    /**
     * Handler for the positive button; the which argument is unused and the dialog is simply
     * cancelled.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Run from the on-show listener because getButton returns the button only once the dialog has
     * been created and shown.
     */
    private static void styleDialogButtons(Activity activity, DialogInterface dialogInterface) {
        Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
        b.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        b.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Adds 20 px of margin on the left and right of the positive button.
        layoutParams.setMargins(20, 0, 20, 0);
        b.setLayoutParams(layoutParams);
    }

    /**
     * Fallback shown when no installed app can handle ACTION_VIEW for a PDF, telling the user that
     * the report was still saved.
     */
    private void showReportGeneratedDialog(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.title_report_generated));
        // The message resource contains HTML markup that Utils2.fromHtmlCompat turns into styled
        // text.
        alertDialog.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.okay, (dialog, which) -> cancelDialog(dialog, which));
        Dialog dialog = alertDialog.create();
        dialog.setOnShowListener(d -> styleDialogButtons(activity, d));
        dialog.show();
    }

    /**
     * Replaces currentParagraph with a centred body-font paragraph with 5 pt spacing above and
     * below; any failure, such as a document that is not open, is logged instead of thrown.
     */
    public void addParagraph(String text) {
        try {
            currentParagraph = new Paragraph(text, bodyFont);
            currentParagraph.setSpacingAfter(5);
            currentParagraph.setSpacingBefore(5);
            currentParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            pdfDocument.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Only appends to currentParagraph and does not write to the document; the caller must add
     * currentParagraph to the document afterwards, as addTitle does.
     */
    public void addElement(Paragraph paragraph) {
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        currentParagraph.add(paragraph);
    }

    /**
     * Uses the farm logo from Utils2.loadLogoBitmap if one exists; otherwise it draws the bundled
     * report logo and adds a hint paragraph below it.
     */
    public void addLogo() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            Bitmap gottenLogo = Utils2.loadLogoBitmap(context);
            Image image;
            if (gottenLogo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // For PNG the quality argument is ignored because PNG compression is lossless.
                gottenLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
                float newWidth = 110;
                // Both sizes are floats, so the ratio keeps fractions. A 440×220 logo gives a
                // ratio of 2 and a height of 55, so the image is scaled to fit 110×55 points.
                float aspectRatio = image.getWidth() / image.getHeight();
                float newHeight = newWidth / aspectRatio;
                image.scaleToFit(newWidth, newHeight);
            } else {
                Bitmap bitmap = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // The bundled logo is not scaled and is drawn at its intrinsic size.
                image = Image.getInstance(stream.toByteArray());
            }
            image.setAlignment(Image.ALIGN_CENTER);
            pdfDocument.add(image);

            // The hint is added after the image, so it appears directly below the fallback logo.
            if(null == gottenLogo){
                addParagraph("Set farm's logo under app settings!");
            }
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Passes title, subject and author to iText as document metadata; unlike the other add
     * methods, any exception here is not caught.
     */
    public void setDocumentInfo(String title, String subject, String author) {
        pdfDocument.addTitle(title);
        pdfDocument.addSubject(subject);
        pdfDocument.addAuthor(author);


    }

    /**
     * Same as addParagraph but left-aligned; addSummaryTable calls it with empty text to add
     * vertical space.
     */
    public void addLeftParagraph(String text) {
        try {
            currentParagraph = new Paragraph(text, bodyFont);
            currentParagraph.setSpacingAfter(5);
            currentParagraph.setSpacingBefore(5);
            currentParagraph.setAlignment(Paragraph.ALIGN_LEFT);
            pdfDocument.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addWebsiteFooter() {
        try {
            // Draws the text at absolute coordinates x=110, y=30 points from the bottom-left
            // corner with no rotation, on whichever page is current at call time, so it must be
            // called once for each page that needs the footer.
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_CENTER, new Phrase("www.farmreports.example"), 110, 30, 0);

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Groups farm name, subtitle and date as nested centred paragraphs in one outer paragraph,
     * then adds it with 30 pt spacing after.
     */
    public void addTitle(String farmName, String subtitle, String date) {
        try {
            currentParagraph = new Paragraph();
            addElement(new Paragraph(farmName, headingFont));
            addElement(new Paragraph(subtitle, subheadingFont));
            // The date line uses titleFont, which is 20 pt red, larger than the farm name above
            // it.
            addElement(new Paragraph("Date: " + date, titleFont));
            currentParagraph.setSpacingAfter(30);
            pdfDocument.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    public void openReport(Activity activity) {
        // A null reportFile means the Android 10+ MediaStore path was used, so the stored content
        // URI is opened instead of a file.
        if (null == reportFile) {
            if (null != outputUri) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer is a separate app and needs this temporary grant to read the content
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType (outputUri, "application/pdf");
                try {
                    activity.startActivity(intent);
                    try {
                        // The stream is closed in both the success and the no-viewer branch; an
                        // IOException on close is only printed.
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
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared in the app manifest, or getUriForFile throws.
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
            // Reached when a path was chosen but no file exists there, for example because the
            // FileOutputStream in generateReport failed.
            Utils2.showToast("No file found! Check if the app is granted storage permission under device settings!");
        }
    }

    /**
     * Finishes the PDF; it should come before openReport so the viewer receives the complete file.
     */
    public void closeDocument() {
        pdfDocument.close();
    }

    /**
     * Expects four headers in date, name, amount, notes order. Other lengths make setWidths or the
     * four-item row array throw, and the catch logs the error and skips the whole table.
     */
    public void addExpenseTable(String[] headers, Cursor cursor) {
        try {
            // Relative widths of 10:20:10:15 (sum 55), so the name column gets 20/55, about 36% of
            // the page width.
            float[] columnWidths = {10f, 20f, 10f, 15f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell sectionHeader = new PdfPCell(new Phrase("Expense Records", headingFont));
            // Colspan 4 makes the title cell fill one complete row above the green header row.
            sectionHeader.setColspan(4);
            sectionHeader.setFixedHeight(30f);
            sectionHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            sectionHeader.setPadding(4f);
            table.addCell(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                PdfPCell headerCell = new PdfPCell(new Phrase(headers[i], subheadingFont));
                headerCell.setPadding(4f);
                headerCell.setBackgroundColor(BaseColor.GREEN);
                headerCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(headerCell);
            }

            double total = 0.0;

            // Iterates from the cursor's current position, so the cursor should be passed
            // positioned before its first row.
            while (cursor.moveToNext()) {
                Expense expense = expenseAdapter.buildModelInstance(cursor);
                String type = expense.getType();
                String date = expense.getDate();
                String notes = expense.getNotes();
                String name;
                double amount = expense.getAmount();
                // CATEGORY rows take their name from the linked category, FEEDS rows take their
                // details from the linked feed, and any other type reads the raw "name" column.
                if ("CATEGORY".equals(type)) {
                    // get the category name
                    name = expense.getExpenseCategory().getName();
                } else if ("FEEDS".equals(type)) {
                    Feed feed = expense.getFeed();
                    // For feed rows the amount, date and notes come from the Feed, so the feed
                    // price is what is shown and summed, not the expense's own amount.
                    amount = feed.getPrice();
                    date = feed.getDate();
                    notes = feed.getDescription();
                    // The name is the feed name followed by the formatted quantity in parentheses,
                    // such as the feed name plus " (50)" for a quantity of 50.
                    name = feed.getFeedName().getName() + " (" + Utils2.formatNumber(feed.getQuantity()) + ")";
                } else {
                    // this has no relationship with another table
                    // don't bother to determine the type of expense
                    name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                }
                // The total adds exactly the amount shown in the row, including the feed-price
                // substitution.
                total += amount;
                String[] data = new String[]{date, name, Utils2.formatCurrencyNoSymbol(amount), notes};
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(data[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }

            }
            totalExpenses = total;

            // The total row is a label spanning 2 columns, a value in 1 column and a blank in 1,
            // making 4 cells. The blank completes the row, because iText leaves out an incomplete
            // final row when rendering.
            PdfPCell totalLabel = new PdfPCell(new Phrase("Total", subheadingFont));
            totalLabel.setColspan(2);
            totalLabel.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalLabel.setBackgroundColor(BaseColor.LIGHT_GRAY);
            totalLabel.setPadding(4f);
            table.addCell(totalLabel);
            PdfPCell totalValue = new PdfPCell(new Phrase("" + Utils2.formatCurrency(total), subheadingFont));
            totalValue.setColspan(1);
            totalValue.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalValue.setPadding(4f);
            totalValue.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(totalValue);

            PdfPCell spacingCell = new PdfPCell(new Phrase("", subheadingFont));
            spacingCell.setColspan(1);
            spacingCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            spacingCell.setPadding(4f);
            spacingCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(spacingCell);

            // Asks iText to move the whole table to the next page instead of splitting it, when it
            // fits on one page.
            table.setKeepTogether(true);
            currentParagraph.add(table);
            pdfDocument.add(currentParagraph);

            // Reached only if nothing above threw; on an exception the catch logs it and this
            // method does not close the cursor.
            Utils2.closeCursor(cursor);

            if(!hideNet){
                // For example, income 1500 and expenses 2000 give -500, printed right-aligned in
                // the red font; if the income table was not built first, net is just minus the
                // expenses.
                double net = totalIncome - totalExpenses;
                currentParagraph = new Paragraph("Net:   " + Utils2.formatCurrency(net), net >= 0 ? bodyFont : negativeAmountFont);
                currentParagraph.setSpacingAfter(20f);
                currentParagraph.setSpacingBefore(10f);
                currentParagraph.setAlignment(Paragraph.ALIGN_RIGHT);
                pdfDocument.add(currentParagraph);
            }
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }

    }

    /**
     * Same layout and four-header requirement as addExpenseTable; CATEGORY and PIG rows get names
     * from linked records, and other rows read the "name" column.
     */
    public void addIncomeTable(String[] headers, Cursor cursor) {
        try {
            float[] columnWidths = {10f, 20f, 10f, 15f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell sectionHeader = new PdfPCell(new Phrase("Income Records", headingFont));
            sectionHeader.setColspan(4);
            sectionHeader.setFixedHeight(30f);
            sectionHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            sectionHeader.setPadding(4f);
            table.addCell(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                PdfPCell headerCell = new PdfPCell(new Phrase(headers[i], subheadingFont));
                headerCell.setPadding(4f);
                headerCell.setBackgroundColor(BaseColor.GREEN);
                headerCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(headerCell);
            }

            double total = 0.0;

            while (cursor.moveToNext()) {
                IncomeModel incomeModel = incomeAdapter.buildModelInstance(cursor);
                String type = incomeModel.getType();
                String name;
                // The total is taken from the model's amount, while the amount cell below is read
                // straight from the cursor's "amount" column.
                total += incomeModel.getAmount();

                if ("CATEGORY".equals(type)) {
                    // get the category name
                    name = incomeModel.getIncomeCategory().getName();
                } else if ("PIG".equals(type)) {
                    // Pig rows show the pig_income string, then the pig's tag number and name in
                    // parentheses, separated by a comma.
                    name = context.getResources().getString(R.string.pig_income) + " (" + incomeModel.getPig().getTagNo() + ", " + incomeModel.getPig().getName() +")";
                } else {
                    // this has no relationship with another table
                    // don't bother to determine the type of income
                    name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                }
                // getColumnIndexOrThrow throws IllegalArgumentException if the date, amount or
                // notes column is missing, which aborts the table through the catch.
                String[] data = new String[]{
                        cursor.getString(cursor.getColumnIndexOrThrow("date")),
                        name,
                        Utils2.formatCurrencyNoSymbol(cursor.getDouble(cursor.getColumnIndexOrThrow("amount"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(data[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }

            }
            // Stored so a later addExpenseTable can compute its Net line.
            totalIncome = total;

            PdfPCell totalLabel = new PdfPCell(new Phrase("Total", subheadingFont));
            totalLabel.setColspan(2);
            totalLabel.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalLabel.setBackgroundColor(BaseColor.LIGHT_GRAY);
            totalLabel.setPadding(4f);
            table.addCell(totalLabel);
            PdfPCell totalValue = new PdfPCell(new Phrase("" + Utils2.formatCurrency(total), subheadingFont));
            totalValue.setColspan(1);
            totalValue.setBackgroundColor(BaseColor.LIGHT_GRAY);
            totalValue.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalValue.setPadding(4f);
            table.addCell(totalValue);

            PdfPCell spacingCell = new PdfPCell(new Phrase("", subheadingFont));
            spacingCell.setColspan(1);
            spacingCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            spacingCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            spacingCell.setPadding(4f);
            table.addCell(spacingCell);

            table.setKeepTogether(true);
            currentParagraph.add(table);
            pdfDocument.add(currentParagraph);
            Utils2.closeCursor(cursor);
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }
    }

    /**
     * Builds an income table and an expenses table in separate try blocks, so a failure in the
     * first still lets the second and the net line print; headers must have two entries to match
     * the two widths.
     */
    public void addSummaryTable(String[] headers, Map<String, String> incomes, Map<String, String> expenses, Map<String, String> computed) {
        try {
            float[] columnWidths = {40f, 10f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell sectionHeader = new PdfPCell(new Phrase("Income", headingFont));
            sectionHeader.setColspan(2);
            sectionHeader.setFixedHeight(30f);
            sectionHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            sectionHeader.setPadding(4f);
            table.addCell(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                PdfPCell headerCell = new PdfPCell(new Phrase(headers[i], subheadingFont));
                headerCell.setPadding(4f);
                headerCell.setBackgroundColor(BaseColor.GREEN);
                headerCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(headerCell);
            }

            // Rows follow the map's own iteration order, which is insertion order for a
            // LinkedHashMap and unspecified for a HashMap.
            for (Map.Entry<String, String> income : incomes.entrySet()) {
                String[] data = new String[]{
                        income.getKey(),
                        income.getValue()
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(data[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            // Label plus value make two cells, which completes the two-column row.
            PdfPCell totalLabel = new PdfPCell(new Phrase("Total", subheadingFont));
            totalLabel.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalLabel.setBackgroundColor(BaseColor.LIGHT_GRAY);
            totalLabel.setPadding(4f);
            table.addCell(totalLabel);
            String incomeTotalText = computed.get("income_total");
            // A missing "income_total" counts as 0.0; a non-numeric value makes parseDouble throw
            // NumberFormatException, and the income table is skipped through the catch.
            PdfPCell totalValue = new PdfPCell(new Phrase("" + Utils2.formatCurrency(Double.parseDouble(incomeTotalText == null ? "0.0" : incomeTotalText)), subheadingFont));
            totalValue.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalValue.setPadding(4f);
            totalValue.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(totalValue);
            currentParagraph.add(table);
            pdfDocument.add(currentParagraph);
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }

        try {
            // Three empty left-aligned paragraphs, each with 5 pt spacing before and after,
            // separate the income table from the expenses table.
            addLeftParagraph("");
            addLeftParagraph("");
            addLeftParagraph("");
            float[] columnWidths = {40f, 10f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell sectionHeader = new PdfPCell(new Phrase("Expenses", headingFont));
            sectionHeader.setColspan(2);
            sectionHeader.setFixedHeight(30f);
            sectionHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            sectionHeader.setPadding(4f);
            table.addCell(sectionHeader);

            for (int i = 0; i < headers.length; i++) {
                PdfPCell headerCell = new PdfPCell(new Phrase(headers[i], subheadingFont));
                headerCell.setPadding(4f);
                headerCell.setBackgroundColor(BaseColor.GREEN);
                headerCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(headerCell);
            }

            for (Map.Entry<String, String> expense : expenses.entrySet()) {
                String[] data = new String[]{
                        expense.getKey(),
                        expense.getValue()
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(data[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            PdfPCell totalLabel = new PdfPCell(new Phrase("Total", subheadingFont));
            totalLabel.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalLabel.setBackgroundColor(BaseColor.LIGHT_GRAY);
            totalLabel.setPadding(4f);
            table.addCell(totalLabel);
            String expensesTotalText = computed.get("expenses_total");
            // Kept in a variable because the net line below reuses it.
            double expenses_total = Double.parseDouble(expensesTotalText == null ? "0.0" : expensesTotalText);
            PdfPCell totalValue = new PdfPCell(new Phrase("" + Utils2.formatCurrency(expenses_total), subheadingFont));
            totalValue.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalValue.setBackgroundColor(BaseColor.LIGHT_GRAY);
            totalValue.setPadding(4f);
            table.addCell(totalValue);
            table.setKeepTogether(true);
            currentParagraph.add(table);
            pdfDocument.add(currentParagraph);

            String incomeTotalText = computed.get("income_total");
            // The net here comes only from the computed map, not from the totalIncome or
            // totalExpenses fields. For example, 3000 income and 1200 expenses print "Net:   "
            // with 1800 in the normal body font.
            double incomeTotal = Double.parseDouble(incomeTotalText != null ? incomeTotalText : "0.0");
            double net = incomeTotal - expenses_total;
            currentParagraph = new Paragraph("Net:   " + Utils2.formatCurrency(net), net >= 0 ? bodyFont : negativeAmountFont);
            currentParagraph.setSpacingAfter(20f);
            currentParagraph.setSpacingBefore(10f);
            currentParagraph.setAlignment(Paragraph.ALIGN_RIGHT);
            pdfDocument.add(currentParagraph);
        } catch (Exception createTable) {
            Log.e("createTable", createTable.toString());
        }
    }

    public void generateReport() {
        try {
            // Rotating A4 makes it landscape, 842 points wide by 595 points high.
            pdfDocument = new Document(PageSize.A4.rotate());
            // Must run before the writer is created, because it sets outputStream or reportFile,
            // whichever the branch below uses.
            prepareOutputFile(); //create output file
            PdfDocumentInfo info = new PdfDocumentInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pdfWriter = PdfWriter.getInstance(pdfDocument, outputStream);
            } else {
                pdfWriter = PdfWriter.getInstance(pdfDocument, new FileOutputStream(reportFile));
            }
            // Registered before open so that its page callbacks also apply to the first page.
            pdfWriter.setPageEvent(info);
            // Every add* method depends on this; if anything above throws, the document stays
            // unopened and later adds fail and are logged by their own catches.
            pdfDocument.open();
        } catch (Exception createFile) {
            Log.e("createFile", createFile.toString());
        }
    }

    /**
     * Makes the content added after this start on a new page.
     */
    public void endDocument() {
        pdfDocument.newPage();
    }
}
