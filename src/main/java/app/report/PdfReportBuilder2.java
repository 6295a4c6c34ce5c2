/*
 * Builds an A4 weight report PDF with iText and opens it in a PDF viewer. generatePdf opens the
 * document against a Downloads target chosen by prepareOutputFile: a MediaStore entry and stream
 * on Android 10 and later, or a plain file before that. Callers then add titles, paragraphs,
 * images, and growth or missing-weighing tables built from database cursors, and finally call
 * closeDocument and openReport. The document, currentElement and output fields are shared, so
 * setReportName has to come before generatePdf, and generatePdf has to come before any add call.
 */
package app.report;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import model.PigModel;
import app.util.PdfDocumentInfo;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;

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

import static app.util.Utils2.buildTimestampName;
import static app.util.Utils2.closeCursor;
import static app.util.Utils2.daysBetween;
import static app.util.Utils2.describeAgeBetween;
import static app.util.Utils2.formatDateShort;
import static app.util.Utils2.formatNumber;
import static app.util.Utils2.formatWithDetail;
import static app.util.Utils2.fromHtmlCompat;
import static app.util.Utils2.isBlank;
import static app.util.Utils2.loadLogoBitmap;
import static app.util.Utils2.showWarningToast;

public class PdfReportBuilder2 {
    /**
     * All fonts are bold Times Roman: titles use 17 pt, subtitles and header cells use 15 pt, and
     * the two red fonts mark the report date and daily-gain cells that contain a minus sign.
     */
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    private Font textFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private Font paragraphFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private Font noteFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD, BaseColor.RED);
    private Font alertFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD, BaseColor.RED);

    /**
     * Created in generatePdf. Calling an add method first throws NullPointerException, which the
     * add methods catch and log, while setDocumentInfo and closeDocument let it propagate.
     */
    private Document document;
    /**
     * Set only before Android 10 and left null otherwise, which is how openReport tells the two
     * storage paths apart.
     */
    private File pdfFile;
    private Context context;
    /**
     * Bound to document in generatePdf; addFooter draws on its direct content.
     */
    PdfWriter pdfWriter;

    /**
     * Holds the paragraph most recently started. addElement appends into it, so some method must
     * set it first.
     */
    private Paragraph currentElement;
    private String reportName;
    PigAdapter pigAdapter;
    EventAdapter eventAdapter;
    /**
     * Set only on Android 10 and later by prepareOutputFile. generatePdf writes the PDF into this
     * stream, and openReport shows the Uri and then closes the stream.
     */
    OutputStream outputStream;
    Uri outputUri;

    /**
     * Both adapters are shared singleton instances, and only addPigGrowthTable queries them.
     */
    public PdfReportBuilder2(Context context){
        pigAdapter = PigAdapter.getInstance();
        eventAdapter = EventAdapter.getInstance();
        this.context = context;
    }
    /**
     * Returns the weight change per day as formatted text, or "-" when there is no earlier
     * weighing. Day counts of zero or less are treated as 1, so two weighings on the same day of
     * 20 then 23 give formatNumber(3.0) instead of a division by zero.
     */
    private String averageDailyGain(String lastWeighingDate, String date, float lastWeight, float weight) {
        if(!isBlank(lastWeighingDate)){
            long daysPassed = daysBetween(lastWeighingDate, date);
            if(daysPassed <= 0) daysPassed = 1;
            return formatNumber((weight - lastWeight) / daysPassed);
        }
        return "-";
    }

    /**
     * From Android 10 on, inserts a Downloads entry through MediaStore under an app subfolder and
     * keeps its Uri and an output stream. Older versions build a File in the public Downloads
     * folder and create the subfolder if it is absent. The name is Weight_Report_, the report
     * name, an underscore, a timestamp and .pdf. On the MediaStore path a blank report name
     * becomes empty, which gives a double underscore.
     */
    private void prepareOutputFile(){
        File currDir;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ContentResolver resolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "Weight_Report_"+(isBlank(reportName) ? "":reportName)+"_"+buildTimestampName()+".pdf");
            cv.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
            cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+File.separator+"Piggery_Manager");
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
            outputUri = uri;
            // If insert returned null, requireNonNull throws NullPointerException. This catch does
            // not handle it; generatePdf logs it and leaves the document unopened.
            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        else{
            currDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            // mkdir creates only the last folder level. If it fails, opening the FileOutputStream
            // in generatePdf throws, and that exception is logged there.
            if (!currDir.exists()) {
                currDir.mkdir();
            }
            pdfFile = new File(currDir, "Weight_Report_"+reportName+"_"+ buildTimestampName()+".pdf");
        }
    }

    /**
     * A file from before Android 10 is shared through a FileProvider Uri whose authority is the
     * package name plus ".provider", with a read grant. A MediaStore Uri is passed as it is. If no
     * app can show PDFs, a dialog says the report was generated. If the file is missing, a warning
     * toast is shown instead.
     */
    public void openReport(Activity activity){
        if(pdfFile != null){
            if(pdfFile.exists()){
                Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +".provider", pdfFile);

                Intent in = new Intent(Intent.ACTION_VIEW);
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                in.setDataAndType(fileUri, "application/pdf");

                try {
                    activity.startActivity(in);

                } catch (ActivityNotFoundException e) {
                    showReportGeneratedDialog(activity);
                }
            }
            else showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        }
        else if(outputUri != null){
            // Both the launched branch and the no-viewer branch close the MediaStore output stream
            // after the intent is handled.
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            in.setDataAndType(outputUri, "application/pdf");

            try {
                activity.startActivity(in);
                try {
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
    }

    /**
     * Creates the A4 document, prepares the output target and binds a PdfWriter, then registers
     * PdfDocumentInfo as the page event handler before opening the document. Any exception is only
     * logged, and later add calls then fail and log in turn.
     */
    public void generatePdf() {
        try {
            document = new Document(PageSize.A4);
            prepareOutputFile();
            PdfDocumentInfo pdfCreator = new PdfDocumentInfo();
            // This SDK check must agree with prepareOutputFile, which sets outputStream on one
            // branch and pdfFile on the other.
            pdfWriter = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                    PdfWriter.getInstance(document, outputStream) :
                    PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            // Registered before document.open so the handler is in place when the first page
            // starts.
            pdfWriter.setPageEvent(pdfCreator);
            document.open();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    /**
     * Dismisses the dialog
     *
     * @param dialog the dialog
     * @param id     the button id
     */
    private static void dismissDialog(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }

    /**
     * Style android default positive button
     */
    private static void styleDialogButton(Activity activity, final DialogInterface dialog) {
        // The cast requires an AlertDialog. The colours come from app resources, and the 20-pixel
        // side margins are applied through new LinearLayout params.
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        button.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,0,20,0);
        button.setLayoutParams(params);
    }

    /**
     * Fallback when no app can open the PDF: a cancelable dialog with an HTML-formatted message
     * and an OK button that cancels it.
     */
    private void showReportGeneratedDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        builder.setMessage(fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay, (dialog, id) -> dismissDialog(dialog, id));
        Dialog dialog = builder.create();

        // AlertDialog creates its buttons only when shown, so the styling waits for this listener
        // instead of running right after create.
        dialog.setOnShowListener(dialog1 -> styleDialogButton(activity, dialog1));
        dialog.show();
    }
    /**
     * Starts a new centred paragraph with 5 points of space above and below, adds it to the
     * document and makes it currentElement.
     */
    public void addParagraph(String text) {
        try {
            currentElement = new Paragraph(text, paragraphFont);
            currentElement.setSpacingAfter(5f);
            currentElement.setSpacingBefore(5f);
            currentElement.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(currentElement);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Centres the given paragraph and nests it inside currentElement rather than the document, so
     * it reaches the PDF only through currentElement. If no paragraph was started, this throws
     * NullPointerException and does not catch it.
     */
    public void addElement(Paragraph element){
        element.setAlignment(Paragraph.ALIGN_CENTER);
        currentElement.add(element);
    }

    /**
     * Centres the caller's image and adds it at its current size. Errors are logged under the
     * addParagraph tag.
     */
    public void addImage(Image image){
        try {
            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Uses the custom logo when loadLogoBitmap returns one, and otherwise the bundled report
     * drawable. Either bitmap is compressed to PNG bytes at quality 100 so iText can read it
     * through Image.getInstance.
     */
    public void addLogo(){
        Image image;

        try {
            BitmapDrawable logo = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.ic_logo_report);
            Bitmap bitmap = loadLogoBitmap(context);
            if(bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
                // Only a custom logo is resized: 110 divided by getWidth()/getHeight(), e.g. a
                // ratio of 2 gives 55. The bundled logo keeps its own size.
                image.scaleToFit(110f, 110f/(image.getWidth()/image.getHeight()));
            }
            else{
                Bitmap defaultLogo = logo.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                defaultLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
            }
            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);
            // Only when the bundled logo was used, a hint paragraph follows it, so the hint prints
            // beneath the logo.
            if(bitmap == null) addParagraph("Set farm's logo under app settings!");
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Writes the title, subject and author metadata into document, which must already exist from
     * generatePdf. No exception is caught here.
     */
    public void setDocumentInfo(String title, String subject, String author){
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    /**
     * The placeholder is fitted into a box 200 points wide with a height that follows its aspect
     * ratio: a 400 by 200 picture has ratio 2 and becomes 200 by 100.
     */
    public void addNoInternetImage(){
        Image image;
        try {
            BitmapDrawable noInternet = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.no_internet);
            Bitmap bitmapNoInternet = noInternet.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapNoInternet.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
            image.scaleToFit(200f, 200f/(image.getWidth()/image.getHeight()));
            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Same as addParagraph but left-aligned. addPigGrowthTable passes an empty string to get a
     * spacer paragraph.
     */
    public void addLeftParagraph(String text) {
        try {
            currentElement = new Paragraph(text, paragraphFont);
            currentElement.setSpacingAfter(5f);
            currentElement.setSpacingBefore(5f);
            currentElement.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(currentElement);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Draws outside the normal text flow at x 110 and y 30 points from the bottom-left corner,
     * with no rotation. It lands only on the page being written when the call is made.
     */
    public void addFooter(){
        try {
            // centered footer text at a fixed position near the page bottom
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("www.vendor.example"),
                    110,
                    30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }


    /**
     * Builds one fresh paragraph holding three centred lines, the title, the subtitle and "Date: "
     * plus the date in the red font, then adds it with 30 points of space after. currentElement is
     * replaced first because addElement appends to it.
     */
    public void addTitle(String title, String subtitle, String date) {
        try {
            currentElement = new Paragraph();
            addElement(new Paragraph(title, titleFont));
            addElement(new Paragraph(subtitle, textFont));
            addElement(new Paragraph("Date: " + date, dateFont));
            currentElement.setSpacingAfter(30f);
            document.add(currentElement);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Finishes the PDF, so it comes before openReport. If generatePdf never created document, this
     * throws NullPointerException.
     */
    public void closeDocument(){
        document.close();
    }

    /**
     * Writes a table of the cursor's rows (tag, name, gender, stage) under a titled row that spans
     * the full width and a row of green header cells. The four fixed widths and four values per
     * row mean header must have exactly four entries. The cursor is closed after the table is
     * added.
     */
    public void addNoWeighedEventsTable(String[] header, Cursor cursor) {
        try {
            // Relative widths: the name column gets 25 of the 60 parts.
            float[] columnWidths = {15, 25, 10, 10};
            currentElement = new Paragraph();
            currentElement.setFont(paragraphFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100);
            table.setWidths(columnWidths);
            table.setSpacingBefore(20f);


            PdfPCell titleCellWeighed = new PdfPCell(new Phrase(context.getString(R.string.cattle_with_no_weighed_events_in_this_period), titleFont));
            titleCellWeighed.setColspan(4);
            titleCellWeighed.setFixedHeight(30);
            titleCellWeighed.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            titleCellWeighed.setPadding(4);
            table.addCell(titleCellWeighed);

            //Fill table header cells.
            for (int i = 0; i < header.length; i++) {
                PdfPCell cell = new PdfPCell(new Phrase(header[i], textFont));
                cell.setPadding(4);
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(cell);
            }

            // The count is taken before moveToNext walks the cursor, and it feeds the Total row.
            int count = cursor.getCount();
            while (cursor.moveToNext()) {
                // Any gender other than exactly "MALE", including null, is shown as "Female".
                String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                String[] arr = {
                        cursor.getString(cursor.getColumnIndexOrThrow("tag_no")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        "MALE".equals(gender) ? "Male" : "Female",
                        cursor.getString(cursor.getColumnIndexOrThrow("stage"))
                };

                for (int i = 0; i < header.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(arr[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }
            // The Total cell spans three columns and the count fills the fourth. With zero or one
            // record, no total row is added.
            if(count > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", textFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(count +"", textFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }


            // Asks iText to keep the table on one page when it fits.
            table.setKeepTogether(true);
            currentElement.add(table);
            document.add(currentElement);
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Writes one row per weighing in the cursor's order. Each row holds the date, the age at that
     * date from the pig's birth date, the weight, the gain over the previous row, the days since
     * the previous row and the average daily gain. header must have six entries to match the
     * widths and row values. For example, 20 then 26 ten days apart gives a gain of 6, 10 days and
     * formatNumber(0.6).
     */
    public void addGrowthTable(String[] header, Cursor cursor, PigModel pig) {
        try {
            float[] columnWidths = {12, 23, 8, 8, 10, 10};
            currentElement = new Paragraph();
            currentElement.setFont(paragraphFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell titleCell = new PdfPCell(new Phrase("Growth Table", titleFont));
            titleCell.setColspan(6);
            titleCell.setFixedHeight(30);
            titleCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            titleCell.setPadding(4);
            table.addCell(titleCell);

            //Fill table header cells.
            for (int i = 0; i < header.length; i++) {
                PdfPCell cell = new PdfPCell(new Phrase(header[i], textFont));
                cell.setPadding(4);
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(cell);
            }
            // sentinel meaning "no previous weighing yet"
            float lastWeight = -10000000;
            String lastWeighingDate = "";
            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weighed_result"));
                String age = describeAgeBetween(pig.getDateOfBirth(), date);
                String avgDailyGain = averageDailyGain(lastWeighingDate, date, lastWeight, weight);
                // Gain and days show "-" on the first row. Days Passed shows the raw count, so
                // same-day weighings show 0 while the daily gain divides by 1.
                String[] arr = {
                        formatDateShort(cursor.getString(cursor.getColumnIndexOrThrow("date"))),
                        age,
                        formatNumber(weight)+"",
                        lastWeight == -10000000 ? "-" : formatNumber(weight - lastWeight)+"",
                        isBlank(lastWeighingDate) ? "-" : daysBetween(lastWeighingDate, date)+"",
                        avgDailyGain
                };

                for (int i = 0; i < header.length; i++) {
                    PdfPCell cell;
                    // Column 5 is the daily gain. Text containing a minus sign, which covers a
                    // weight loss and the first row's "-", is printed in the red alert font.
                    if(i == 5){
                        if(avgDailyGain.contains("-")){
                            cell = new PdfPCell(new Phrase(arr[i], alertFont));
                        }
                        else{
                            cell = new PdfPCell(new Phrase(arr[i]));
                        }
                    }
                    else{
                        cell = new PdfPCell(new Phrase(arr[i]));
                    }

                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
                // Updated only after the row is written, so each row compares with the one before
                // it.
                lastWeight = weight;
                lastWeighingDate = date;
            }

            table.setKeepTogether(true);
            currentElement.add(table);
            document.add(currentElement);
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Loads the pig and its weighings between sinceDate and uptoDate itself. An empty spacer
     * paragraph comes first, then a row naming the pig, then a fixed six-column header without the
     * green background. Both cursors are closed after the table is added.
     */
    public void addPigGrowthTable(String pigId, String sinceDate, String uptoDate) {
        try {
            float[] columnWidths = {12, 23, 8, 8, 10, 10};
            String[] header = {"Date", "Age", "Result", "Gain", "Days Passed", "Avg Daily Gain"};
            // sentinel meaning "no previous weighing yet"
            float lastWeight = -10000000;

            addLeftParagraph("");
            currentElement = new Paragraph();
            currentElement.setFont(paragraphFont);
            PdfPTable table = new PdfPTable(6);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            // Stays open through the weighing loop, because each row's age reads its "dob" column.
            Cursor pigCursor = pigAdapter.getPig(pigId);
            PdfPCell cell0 = new PdfPCell(new Phrase("Pig:", textFont));
            cell0.setColspan(1);
            cell0.setBackgroundColor(BaseColor.GREEN);
            cell0.setFixedHeight(30);
            cell0.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell0.setPadding(4);
            table.addCell(cell0);
            // formatWithDetail receives the tag and the name, and this cell spans the remaining
            // five columns.
            PdfPCell cell1 = new PdfPCell(new Phrase(formatWithDetail(
                    pigCursor.getString(pigCursor.getColumnIndexOrThrow("tag_no")),
                    pigCursor.getString(pigCursor.getColumnIndexOrThrow("name"))
            ),
                    textFont));
            cell1.setColspan(5);
            cell1.setFixedHeight(30);
            cell1.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell1.setPadding(4);
            table.addCell(cell1);

            //Fill table header cells.
            for (int i = 0; i < 6; i++) {
                PdfPCell cell = new PdfPCell(new Phrase(header[i], textFont));
                cell.setPadding(4);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(cell);
            }

            // The row logic matches addGrowthTable, with the same sentinel and alert colouring.
            Cursor cursor = eventAdapter.getAllWeighedByPig(pigId, sinceDate, uptoDate);
            String lastWeighingDate = "";
            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weighed_result"));
                String age = describeAgeBetween(pigCursor.getString(pigCursor.getColumnIndexOrThrow("dob")), date);
                String avgDailyGain = averageDailyGain(lastWeighingDate, date, lastWeight, weight);
                String[] arr = {
                        formatDateShort(cursor.getString(cursor.getColumnIndexOrThrow("date"))),
                        age,
                        formatNumber(weight)+"",
                        lastWeight == -10000000 ? "-" : formatNumber(weight - lastWeight)+"",
                        isBlank(lastWeighingDate) ? "-" : daysBetween(lastWeighingDate, date)+"",
                        avgDailyGain
                };

                for (int i = 0; i < 6; i++) {
                    PdfPCell cell;
                    if(i == 5){
                        if(avgDailyGain.contains("-")){
                            cell = new PdfPCell(new Phrase(arr[i], alertFont));
                        }
                        else{
                            cell = new PdfPCell(new Phrase(arr[i]));
                        }
                    }
                    else{
                        cell = new PdfPCell(new Phrase(arr[i]));
                    }

                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
                // Updated after the row is written, as in addGrowthTable.
                lastWeighingDate = date;
                lastWeight = weight;
            }

            table.setKeepTogether(true);
            currentElement.add(table);
            document.add(currentElement);
            closeCursor(pigCursor);
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Read only when prepareOutputFile builds the file name, so it takes effect only if set before
     * generatePdf.
     */
    public void setReportName(String reportName){
        this.reportName = reportName;
    }
}
