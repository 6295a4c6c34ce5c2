/*
 * Builds a landscape A4 feed report as a PDF with iText, saves it under Downloads/Piggery_Manager
 * and opens it in a viewer app. Callers run createPdfFile first. It creates the shared document,
 * picks a MediaStore stream on Android Q and later or a plain file before that, binds a PdfWriter
 * and opens the document. The add methods then append the logo, title, paragraphs and tables,
 * reading feed rows from cursors and the three adapters. closeDocument finishes the writing and
 * openReport hands the result to a viewer. Most add methods catch and log their own exceptions, so
 * a failed step leaves that part out of the report while later steps still run.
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

import app.util.PdfDocumentInfo;
import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

public class PdfReportGenerator2 {
    /**
     * Used for resources, the content resolver and the FileProvider authority.
     */
    private Context context;
    /**
     * Null until createPdfFile runs, so setDocumentInfo, the add methods, closeDocument and
     * finishDocument must all be called after it.
     */
    private Document document;
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD );
    private Font headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD );
    private Font bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD );
    private Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD );
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD, BaseColor.RED );
    /**
     * Shared buffer that the paragraph, title and table methods each replace before adding it to
     * the document; addElement appends into whichever one was set last.
     */
    private Paragraph currentParagraph;
    FeedNameAdapter feedNameAdapter;
    FeedAdapter feedAdapter;
    ReducedFeedsAdapter reducedFeedsAdapter;
    /**
     * Set only on Android Q and later, where it is the MediaStore row the report is written to;
     * openReport falls back to it when reportFile is null.
     */
    Uri reportUri;
    /**
     * Stream opened on reportUri; the PdfWriter writes through it, and openReport closes it after
     * handing the URI to a viewer.
     */
    OutputStream reportStream;
    /**
     * Kept so addWebsiteFooter can draw on the page's direct content outside the normal text flow.
     */
    PdfWriter pdfWriter;

    /**
     * Only stores the adapter singletons and the context; no file or document exists until
     * createPdfFile is called.
     */
    public PdfReportGenerator2(Context context) {
        feedNameAdapter = FeedNameAdapter.getInstance();
        feedAdapter = FeedAdapter.getInstance();
        reducedFeedsAdapter = ReducedFeedsAdapter.getInstance();
        this.context = context;
    }

    private void prepareOutputFile(){
        // Q and later write through MediaStore with a relative path, so the system creates the
        // Downloads subfolder; older versions build a File path in the public Downloads directory
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Feeds_Report_"+ Utils2.buildTimestampName() +".pdf");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager");

            // insert can return null. requireNonNull then throws a NullPointerException that this
            // catch does not handle. createPdfFile calls this method inside its own try, so it is
            // logged there and the document is left unopened.
            reportUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            try {
                Objects.requireNonNull(reportUri);
                reportStream = resolver.openOutputStream(reportUri);

            } catch (FileNotFoundException e) {
                // The exception is only printed here, so reportStream stays null while reportUri
                // remains set.
                e.printStackTrace();
            }
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            if (!dir.exists()) {
                // mkdir creates only the last folder level and its result is ignored; if the
                // folder is still missing, opening the FileOutputStream in createPdfFile fails and
                // is logged there.
                dir.mkdir();
            }
            // Only this branch sets reportFile, and openReport checks it first to choose the
            // file-based path.
            reportFile = new File(dir, "Feeds_Report_"+Utils2.buildTimestampName()+".pdf");
        }
    }

    private File reportFile;

    /**
     * Positive-button handler; cancel closes the dialog, and no cancel listener is set here.
     */
    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.cancel();
    }

    /**
     * Runs from the OnShowListener because AlertDialog.getButton returns null until the dialog has
     * been shown. The 20 margins are raw pixels, since LayoutParams takes pixel values.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialogInterface){
        AlertDialog alertDialog = ((AlertDialog)dialogInterface);
        Button positiveButtonLL = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButtonLL.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        positiveButtonLL.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams positiveButtonLLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveButtonLLParams.setMargins(20, 0, 20, 0);
        positiveButtonLL.setLayoutParams(positiveButtonLLParams);
    }

    /**
     * Shown from openReport when no installed app handles ACTION_VIEW for application/pdf, so the
     * user gets a message instead of nothing opening.
     */
    private void showReportGeneratedDialog(Activity activity){
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(activity.getString(R.string.title_report_generated));
        b.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        b.setCancelable(true);
        b.setPositiveButton(R.string.okay, (dialog, which) -> dismissDialog(dialog, which));

        Dialog finish = b.create();

        finish.setOnShowListener(dialog -> styleDialogButton(activity, dialog));

        finish.show();
    }

    /**
     * Sets PDF metadata entries, not visible text; document must already exist from createPdfFile.
     */
    public void setDocumentInfo(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    // Method for adding paragraph text at the center of the document
    public void addCenteredParagraph(String paragraphText) {
        try {
            // 5 points of spacing above and below separate consecutive paragraphs; the alignment
            // is the only difference from addLeftParagraph.
            currentParagraph = new Paragraph(paragraphText, bodyFont);
            currentParagraph.setSpacingAfter(5);
            currentParagraph.setSpacingBefore(5);
            currentParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(currentParagraph);
        }
        catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Needs a currentParagraph from an earlier add or title call; on the very first call it is
     * null and add throws. Passes the same setAlignment value that addCenteredParagraph uses.
     */
    public void addElement(Paragraph p){
        // Each child is a separate Paragraph nested in currentParagraph, so each one carries its
        // own centred alignment.
        p.setAlignment(Paragraph.ALIGN_CENTER);
        currentParagraph.add(p);
    }

    public void addLogo(){
        try{
            // If this resource is not a BitmapDrawable the cast throws, and the whole logo step is
            // logged and skipped.
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            // A null result means no farm logo is available, which selects the bundled default
            // image and the reminder paragraph below.
            Bitmap bitmap = Utils2.loadLogoBitmap(context);
            Image image = null;
            if(bitmap!=null){
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); //Png format preserves transparency
                byte[] byteArray = stream.toByteArray();
                // Image.getInstance parses encoded bytes, so the bitmap is first encoded to PNG in
                // memory.
                image = Image.getInstance(byteArray);

                // Setting image width & height
                float imgHeight = image.getHeight();
                float imgWidth =  image.getWidth();
                float maxWidth = 110f;
                float maxHeight = 110f;
                float width = maxWidth;
                // Width is fixed at 110 and height is 110 * imgHeight / imgWidth. For example, 400
                // by 200 gives 110 by 55. A taller image is capped at maxHeight: 200 by 400 fits in
                // 110 by 110 and scaleToFit renders it 55 by 110.
                float height = Math.min(maxHeight, maxHeight/(imgWidth/imgHeight));   //Maintain aspect ratio
                // scaleToFit keeps the image's proportions inside the width by height box, so the
                // smaller of the two fitting scales wins.
                image.scaleToFit(width, height);
            }else {
                // The bundled logo is added at its natural size, with no scaling.
                final Bitmap defaultLogo = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                defaultLogo.compress(Bitmap.CompressFormat.PNG, 100, stream); //Png format preserves transparency
                byte[] byteArray = stream.toByteArray();
                image = Image.getInstance(byteArray);
            }
            image.setAlignment(Image.ALIGN_CENTER);
            // Adding image to the document
            document.add(image);
            // Checked after the image is added, so the reminder text sits below the default logo.
            if(bitmap==null) {
                addCenteredParagraph("Set farm's logo under app settings!");
            }
        }catch(Exception e){
            Log.e("addParagraph", e.toString());
        }
    }

    public void addLeftParagraph(String paragraphText) {
        try {
            // Same 5 point spacing as addCenteredParagraph, but left aligned.
            currentParagraph = new Paragraph(paragraphText, bodyFont);
            currentParagraph.setSpacingAfter(5);
            currentParagraph.setSpacingBefore(5);
            currentParagraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(currentParagraph);
        }
        catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addWebsiteFooter(){
        try{
            Phrase p = new Phrase("www.farmreports.example");
            // Draws at an absolute point, centred on x 110 and 30 points above the bottom edge
            // with rotation 0, so it lands on whichever page is current and is not part of the
            // flowing text; pdfWriter must already exist.
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_CENTER, p, 110f, 30f, 0f);
        }catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addTitle(String title, String subtitle, String date) {
        try {
            // A fresh empty paragraph is set first so the three addElement calls below append into
            // it and not into an older paragraph.
            currentParagraph = new Paragraph();
            addElement(new Paragraph(title, titleFont));
            addElement(new Paragraph(subtitle, headingFont));
            addElement(new Paragraph("Date: " + date, dateFont));
            // 30 points after the title block separate it from the content that follows.
            currentParagraph.setSpacingAfter(30);
            document.add(currentParagraph);
        }
        catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    public void openReport(Activity activity){
        // A non-null reportFile means the pre-Q branch of prepareOutputFile ran; otherwise the
        // MediaStore URI is used.
        if (reportFile != null) {
            if (reportFile.exists()) {
                // A file URI cannot be passed to another app, so the file is wrapped in a content
                // URI. The authority packageName + ".provider" must match a FileProvider declared
                // for the app, or getUriForFile throws.
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider", reportFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Grants the viewer app temporary read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
                try {
                    activity.startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    showReportGeneratedDialog(activity);
                }
            } else {
                // Reached when reportFile was assigned but nothing exists at that path, for
                // example when the FileOutputStream could not be opened.
                Utils2.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
            }
        }else {
            // When reportUri is also null, nothing happens and no message is shown.
            if(reportUri!=null){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(reportUri, "application/pdf");
                try {
                    activity.startActivity(intent);
                    try {
                        // The stream is closed in both outcomes, whether the viewer starts or the
                        // fallback dialog is shown.
                        reportStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                catch (ActivityNotFoundException e) {
                    showReportGeneratedDialog(activity);
                    try {
                        reportStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void closeDocument(){
        // Must follow all add calls, since a closed document takes no more content; openReport
        // comes after this.
        document.close();
    }

    public void addFeedAdditionsTable(String[] headers, Cursor dataCursor) {
        String[] rowValues;
        try {
            // The widths are relative and sum to 74, so the first column gets 12/74 of the table
            // width, about 16 percent. setWidths needs exactly one value per column; any other
            // count throws, and the whole table is logged and skipped.
            float[] columnWidths = {12f, 20f, 10f, 12f, 20f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);
            int headerLength = headers.length;
            // The column count comes from headers, while the widths, the title colspan and
            // rowValues are fixed at five, so five headers are expected.
            PdfPTable dataTable = new PdfPTable(headerLength);
            dataTable.setWidthPercentage(100f);
            dataTable.setSpacingBefore(20f);
            dataTable.setWidths(columnWidths);
            // Table
            // title row spanning the five columns, without border
            PdfPCell pdfTitleCell = new PdfPCell(new Phrase("Feeds Additions", titleFont));
            // Spans all five columns, so the title takes a full row of its own above the green
            // header row.
            pdfTitleCell.setColspan(5);
            pdfTitleCell.setFixedHeight(30f);
            pdfTitleCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            pdfTitleCell.setPadding(4f);
            dataTable.addCell(pdfTitleCell);
            for(String header : headers) {
                PdfPCell pdfHeaderCell = new PdfPCell(new Phrase(header, headingFont));
                pdfHeaderCell.setPadding(4f);
                pdfHeaderCell.setBackgroundColor(BaseColor.GREEN);
                pdfHeaderCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                dataTable.addCell(pdfHeaderCell);
            }

            // Table contents
            double addedFeedsTotal = 0.0;
            // moveToNext starts from the cursor's current position; a fresh cursor at position -1
            // yields every row. An empty cursor gives a table with only the title, header and
            // total rows.
            while (dataCursor.moveToNext()) {
                // Get the data from cursor
                String feedNameUid = dataCursor.getString(dataCursor.getColumnIndexOrThrow("feed_name_id"));
                String feedName = "";
                // A "default" id skips the lookup and leaves the name blank; a null lookup cursor
                // also leaves it blank.
                if(!"default".equals(feedNameUid)) {
                    Cursor cursorFeedName = feedNameAdapter.getFeedName(feedNameUid);
                    if (cursorFeedName != null) {
                        feedName = cursorFeedName.getString(cursorFeedName.getColumnIndexOrThrow("name"));
                    }
                    // Each lookup cursor is closed within its own row, so no lookup cursors stay
                    // open across the loop.
                    Utils2.closeCursor(cursorFeedName);
                }
                String feedDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("date"));
                float feedQty = dataCursor.getFloat(dataCursor.getColumnIndexOrThrow("quantity"));
                double feedPrice = dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("price"));
                addedFeedsTotal += feedPrice;
                String feedDescription = dataCursor.getString(dataCursor.getColumnIndexOrThrow("description"));
                rowValues = new String[]{
                        feedDate,
                        feedName,
                        Utils2.formatNumber(feedQty),
                        Utils2.formatCurrencyNoSymbol(feedPrice),
                        feedDescription
                };
           for (int i=0; i<headers.length; i++){
                   PdfPCell pdfContentCell = new PdfPCell(new Phrase(rowValues[i]));
                   pdfContentCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                   pdfContentCell.setPadding(4f);
                   dataTable.addCell(pdfContentCell);
            }
            }
            //Display total price of added feeds at bottom of the table
            PdfPCell pdfTotalPriceTitleCell = new PdfPCell(new Phrase("Total", headingFont));
            // Colspans of 3, 1 and 1 fill the five columns, which puts the total under the fourth
            // column, the price column.
            pdfTotalPriceTitleCell.setColspan(3);
            pdfTotalPriceTitleCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            pdfTotalPriceTitleCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            pdfTotalPriceTitleCell.setPadding(4f);
            dataTable.addCell(pdfTotalPriceTitleCell);
            // The total uses formatCurrency, while the row prices use formatCurrencyNoSymbol.
            PdfPCell pdfTotalPriceContentCell = new PdfPCell(new Phrase(""+ Utils2.formatCurrency(addedFeedsTotal), headingFont));
            pdfTotalPriceContentCell.setColspan(1);
            pdfTotalPriceContentCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            pdfTotalPriceContentCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            pdfTotalPriceContentCell.setPadding(4f);
            dataTable.addCell(pdfTotalPriceContentCell);
            PdfPCell totalsEmptyCell = new PdfPCell(new Phrase("", headingFont));
            totalsEmptyCell.setColspan(1);
            totalsEmptyCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            totalsEmptyCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            totalsEmptyCell.setPadding(4f);
            dataTable.addCell(totalsEmptyCell);

            // add the table to the document as one paragraph
            dataTable.setKeepTogether(true);
            currentParagraph.add(dataTable);
            document.add(currentParagraph);
            // The caller's cursor is closed here only on the success path.
            Utils2.closeCursor(dataCursor);
        }catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Same layout as addFeedAdditionsTable, but with a reason column instead of price and no
     * totals row.
     */
    public void addFeedReductionsTable(String[] headers, Cursor dataCursor) {
        String[] rowValues;
        try {
            float[] columnWidths = {12f, 20f, 10f, 12f, 20f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);
            int headerLength = headers.length;
            PdfPTable dataTable = new PdfPTable(headerLength);
            dataTable.setWidthPercentage(100f);
            dataTable.setSpacingBefore(20f);
            dataTable.setWidths(columnWidths);
            // Table
            // title row spanning the five columns, without border
            PdfPCell pdfTitleCell = new PdfPCell(new Phrase("Feeds Reductions", titleFont));
            pdfTitleCell.setColspan(5);
            pdfTitleCell.setFixedHeight(30f);
            pdfTitleCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            pdfTitleCell.setPadding(4f);
            dataTable.addCell(pdfTitleCell);
            for(String header : headers) {
                PdfPCell pdfHeaderCell = new PdfPCell(new Phrase(header, headingFont));
                pdfHeaderCell.setPadding(4f);
                pdfHeaderCell.setBackgroundColor(BaseColor.GREEN);
                pdfHeaderCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                dataTable.addCell(pdfHeaderCell);
            }

            // Table contents
            while (dataCursor.moveToNext()) {
                // Get the data from cursor
                String feedNameUid = dataCursor.getString(dataCursor.getColumnIndexOrThrow("feed_name_id"));
                String feedName = "";
                if(!"default".equals(feedNameUid)) {
                    Cursor cursorFeedName = feedNameAdapter.getFeedName(feedNameUid);
                    if (cursorFeedName != null) {
                        feedName = cursorFeedName.getString(cursorFeedName.getColumnIndexOrThrow("name"));
                    }
                    Utils2.closeCursor(cursorFeedName);
                }
                String reductionDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("date"));
                float reductionQty = dataCursor.getFloat(dataCursor.getColumnIndexOrThrow("quantity"));
                String reason = dataCursor.getString(dataCursor.getColumnIndexOrThrow("remark"));
                // The stored remark value is mapped to a display label by
                // Utils2.getDisposalReasonLabel.
                String reductionReason = Utils2.getDisposalReasonLabel(reason);
                String reductionDescription = dataCursor.getString(dataCursor.getColumnIndexOrThrow("description"));
                rowValues = new String[]{
                        reductionDate,
                        feedName,
                        Utils2.formatNumber(reductionQty),
                        reductionReason,
                        reductionDescription
                };
                for (int i=0; i<headers.length; i++){
                    PdfPCell pdfContentCell = new PdfPCell(new Phrase(rowValues[i]));
                    pdfContentCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    pdfContentCell.setPadding(4f);
                    dataTable.addCell(pdfContentCell);
                }
            }

            // add the table to the document as one paragraph
            dataTable.setKeepTogether(true);
            currentParagraph.add(dataTable);
            document.add(currentParagraph);
            Utils2.closeCursor(dataCursor);
        }catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * One row per feed name, with its added and reduced totals between from and to; rowValues has
     * three entries, so headers are expected to have three columns.
     */
    public void addFeedSummaryTable(String[] headers, String from, String to, String feedNameUid ) {
        String[] rowValues;
        try {
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);
            int headerLength = headers.length;
            PdfPTable dataTable = new PdfPTable(headerLength);
            dataTable.setWidthPercentage(100f);
            dataTable.setSpacingBefore(20f);
            // Table
            for(String header : headers) {
                PdfPCell pdfHeaderCell = new PdfPCell(new Phrase(header, headingFont));
                pdfHeaderCell.setPadding(4f);
                pdfHeaderCell.setBackgroundColor(BaseColor.GREEN);
                pdfHeaderCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                dataTable.addCell(pdfHeaderCell);
            }

            // Table contents
            Cursor cursor;
            // A specific id gives a single row for that feed name; "default" lists every feed
            // name.
            if(!"default".equals(feedNameUid)) {
                cursor = feedNameAdapter.getFeedName(feedNameUid);
                String feedName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                // Both totals are looked up by the uid read from the feed name row, over the same
                // from to range.
                float feedAddedTotal = feedAdapter.getFeedTotal(from, to, uid);
                float feedReducedTotal = reducedFeedsAdapter.getReducedFeedTotal(from, to, uid);
                rowValues = new String[]{
                        feedName,
                        Utils2.formatNumber(feedAddedTotal),
                        Utils2.formatNumber(feedReducedTotal)
                };
                for (int i = 0; i < headers.length; i++){
                    PdfPCell pdfContentCell = new PdfPCell(new Phrase(rowValues[i]));
                    pdfContentCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    pdfContentCell.setPadding(4f);
                    dataTable.addCell(pdfContentCell);
                }
            }else {
                // NOCASE collation sorts names such as "barley" and "Corn" alphabetically
                // regardless of letter case.
                cursor = feedNameAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
                while (cursor.moveToNext()) {
                    // Get the data from cursor
                    String feedName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                    float feedAddedTotal = feedAdapter.getFeedTotal(from, to, uid);
                    float feedReducedTotal = reducedFeedsAdapter.getReducedFeedTotal(from, to, uid);
                    rowValues = new String[]{
                            feedName,
                            Utils2.formatNumber(feedAddedTotal),
                            "" + Utils2.formatNumber(feedReducedTotal)
                    };
                    for (int i = 0; i < headers.length; i++) {
                        PdfPCell pdfContentCell = new PdfPCell(new Phrase(rowValues[i]));
                        pdfContentCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                        pdfContentCell.setPadding(4f);
                        dataTable.addCell(pdfContentCell);
                    }
                }
            }

            // add the table to the document as one paragraph
            Utils2.closeCursor(cursor);
            currentParagraph.add(dataTable);
            document.add(currentParagraph);
        }catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void createPdfFile() {
        try {
            // Landscape A4: rotate swaps width and height, giving 842 by 595 points.
            document = new Document(PageSize.A4.rotate());
            // Runs before PdfWriter.getInstance because it sets the reportStream or reportFile
            // that the writer needs.
            prepareOutputFile();
            PdfDocumentInfo pdfDocumentInfo = new PdfDocumentInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // This version check matches the one in prepareOutputFile, so it uses the stream
                // or file that branch set.
                pdfWriter = PdfWriter.getInstance(document, reportStream);
            }else {
                pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(reportFile));
            }
            // Registered before open, so its page callbacks run from the first page onward.
            pdfWriter.setPageEvent(pdfDocumentInfo);
            // Content can only be added after open, and every add method relies on this.
            document.open();
        }
        catch(Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    public void finishDocument(){
        // Starts a new page; content added afterwards flows onto it.
        document.newPage();
    }
}
