/*
 * Builds a landscape A4 PDF pregnancy report with iText and hands it to a PDF viewer. generate()
 * picks the output target (a MediaStore Downloads entry on Android 10 and later, a file in the
 * public Downloads folder before that), opens the Document and attaches the writer. The add
 * methods then append a logo, title, paragraphs, a five-column table and a footer to that shared
 * Document, reusing currentElement as the paragraph being filled. The expected order is generate,
 * the content calls, closeDocument, then openReport, which picks its branch by whether pdfFile or
 * outputUri was set. Failures inside the setup and content steps are logged and swallowed, so
 * later calls still run.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import app.util.PdfDocumentInfo;
import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;

import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.PdfPTable;

public class PdfReportGenerator {
    /**
     * Stream for the MediaStore entry, set only on Android 10 and later; the writer writes into it
     * and openReport closes it.
     */
    OutputStream outputStream;
    private Context context;
    /**
     * Target file before Android 10; it stays null otherwise, which is how openReport tells the
     * two storage paths apart.
     */
    private File pdfFile;
    private Document document;
    private Font titleFont, subtitleFont, bodyFont, smallFont, dateFont;
    /**
     * Paragraph most recently built by addParagraph, addTitle or addTable; addElement appends into
     * it, so it must be set before addElement is called.
     */
    private Paragraph currentElement;

    PdfWriter pdfWriter;
    /**
     * Content URI of the Downloads entry, set only on Android 10 and later, and null if the
     * MediaStore insert failed.
     */
    Uri outputUri;
    EventAdapter eventAdapter;

    public PdfReportGenerator(Context context) {
        // Fonts are built once per generator and shared by every element; the date line uses a
        // larger red font to stand out.
        titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
        subtitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
        bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
        smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
        dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD, BaseColor.RED);
        eventAdapter = EventAdapter.getInstance();
        this.context = context;

    }

    /**
     * On Android 10 and later, inserts a timestamp-named entry under Download/Piggery_Manager
     * through MediaStore and opens a stream on it, leaving pdfFile null. If the insert returns
     * null, requireNonNull throws a NullPointerException that the FileNotFoundException handler
     * does not catch, so it reaches the handler in generate.
     */
    private void createOutputFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Pregnancy_Report_" + Utils2.buildTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager");
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Before Android 10 only the File object is built here; the file itself comes into
            // existence when generate opens a FileOutputStream on it.
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File myDir = new File(root + "/Piggery_Manager");
            // mkdir creates only the last level, so the public Downloads directory must already
            // exist.
            if (!myDir.exists())
                myDir.mkdir();

            pdfFile = new File(myDir, "Pregnancy_Report_" + Utils2.buildTimestampName() + ".pdf");
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs from the show listener because the dialog's buttons are available only once it is
     * shown; it colours the OK button and gives it 20-pixel side margins.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialogInterface) {
        AlertDialog dialog1 = (AlertDialog) dialogInterface;
        View button = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        button.setLayoutParams(layoutParams);
    }

    /**
     * Fallback when no installed app can display PDFs: tells the user the report was generated,
     * and OK just cancels the dialog.
     */
    private void showReportGeneratedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        builder.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay, (dialog, id) -> cancelDialog(dialog, id));
        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> styleDialogButton(activity, dialog1));
        dialog.show();
    }


    /**
     * Adds a centred body-font paragraph with 5 points of space above and below and makes it
     * currentElement. If generate has not run, document is null and the exception is only logged.
     */
    public void addParagraph(String text) {
        try {
            currentElement = new Paragraph(text, bodyFont);
            currentElement.setSpacingAfter(5);
            currentElement.setSpacingBefore(5);
            currentElement.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(currentElement);
        } catch (Exception ex){
            Log.e("addParagraph", ex.toString());
        }
    }

    /**
     * Centres the child and nests it inside currentElement; nothing reaches the document here, so
     * the enclosing paragraph must be added afterwards, as addTitle does.
     */
    public void addElement(Paragraph paragraph) {
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        currentElement.add(paragraph);
    }

    /**
     * Prefers the farm logo from Utils2.loadLogoBitmap. Without one, it falls back to the bundled
     * report logo at its own size and adds a paragraph after it asking the user to set a logo.
     */
    public void addLogo() {
        try {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report));
            Bitmap bitmap = Utils2.loadLogoBitmap(context);
            Image image;
            if (bitmap != null) {
                float width = 110;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG ignores the quality argument; the bytes only serve to give iText's Image
                // something it can read.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
                // Fits the logo into a 110-point-wide box whose height keeps the aspect ratio: a
                // 220 x 110 image has ratio 2, so the box is 110 x 55.
                image.scaleToFit(width, width / (image.getWidth() / image.getHeight()));
            } else {
                Bitmap bitmap_app_logo = bitmapDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap_app_logo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
            }
            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);
            if (bitmap == null) addParagraph("Set farm's logo under app settings!");
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Needs the Document created by generate; unlike the other adders, it has no try/catch, so a
     * missing document throws to the caller.
     */
    public void setMetadata(String title, String subject, String creator) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addCreator(creator);

    }

    /**
     * Draws the fixed text straight onto the writer's content at x=110, y=30 points from the
     * bottom-left, centred on x and unrotated. It lands only on the page that is current when this
     * is called.
     */
    public void addFooter() {
        String url = "www.farmsoftware.example";
        try {
            ColumnText.showTextAligned(pdfWriter.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(url), 110, 30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Groups title, subject and the "Date: " line into one fresh paragraph through addElement,
     * then adds it with 30 points of space after.
     */
    public void addTitle(String title, String subject, String date) {

        try {
            currentElement = new Paragraph();
            addElement(new Paragraph(title, titleFont));
            addElement(new Paragraph(subject, subtitleFont));
            addElement(new Paragraph("Date: " + date, dateFont));

            currentElement.setSpacingAfter(30);
            document.add(currentElement);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }

    }

    /**
     * The pdfFile branch (before Android 10) shares the file through the FileProvider authority
     * "<package>.provider" and shows a warning toast if the file is missing. The outputUri branch
     * views the MediaStore entry and then closes outputStream whether or not a viewer was found.
     * Both branches fall back to the generated dialog when no viewer exists; if neither target was
     * set, nothing happens.
     */
    public void openReport(Activity activity) {
        if (pdfFile != null) {
            if (pdfFile.exists()) {
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", pdfFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the viewer open the provider URI without storage permission
                // of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showReportGeneratedDialog(activity);
                }
            } else
                Utils2.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        } else if (outputUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "application/pdf");
            try {
                activity.startActivity(intent);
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
     * Ends the iText document so the writer completes the file; every add method depends on the
     * document still being open.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * Header and row loops use headerValues.length, while widths, colspans and the row array
     * assume 5, so callers pass exactly five headers. setWidths throws for any other count; the
     * exception is caught and logged, and the table is dropped.
     */
    public void addTable(String[] headerValues, List<Map<String, String>> tableData) {
        try {

            // Relative widths out of a sum of 62: the name column gets 20/62, about a third of the
            // table width.
            float[] columnWidths = new float[]{10, 20, 10, 10, 12};
            // itemized
            currentElement = new Paragraph();
            currentElement.setFont(bodyFont);
            PdfPTable datatable = new PdfPTable(headerValues.length);
            datatable.setWidthPercentage(100);
            datatable.setSpacingBefore(20);
            datatable.setWidths(columnWidths);

            // Caption row spanning all five columns, borderless and 30 points high.
            PdfPCell cell = new PdfPCell(new Phrase("Pregnancies", titleFont));
            cell.setColspan(5);
            cell.setFixedHeight(30);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setPadding(4);
            datatable.addCell(cell);

            //header
            for (int itemIndex = 0; itemIndex < headerValues.length; itemIndex++) {
                PdfPCell cellHeader = new PdfPCell(new Phrase(headerValues[itemIndex], subtitleFont));
                cellHeader.setPadding(4);
                cellHeader.setBackgroundColor(BaseColor.GREEN);
                cellHeader.setBorder(Rectangle.NO_BORDER);
                datatable.addCell(cellHeader);
            }

            //Table Rows
            int totalItem = 0;
            for (int rowIndex = 0; rowIndex < tableData.size(); rowIndex++) {
                totalItem++;
                String[] datatableValue = new String[5];
                Map<String, String> rowData = tableData.get(rowIndex);

                // Row maps are keyed by the localized label strings, so each key must equal the
                // resource text for the current locale.
                String delivey_date = rowData.get(context.getString(R.string.label_delivery_date));
                String name = rowData.get(context.getString(R.string.label_name));
                String tag_no = rowData.get(context.getString(R.string.label_tag_no));
                String father = rowData.get(context.getString(R.string.label_father));
                String return_date = rowData.get(context.getString(R.string.label_return_date));
                String days = "-";
                // return_date must be a non-null integer string: 0 or below shows "-", and a
                // positive value goes through describeDaysAgo. A null or non-numeric value throws,
                // and the outer catch drops the whole table, not just this row.
                if (Integer.parseInt(Objects.requireNonNull(return_date)) > 0) {
                    days = "" + Utils2.describeDaysAgo(Integer.parseInt(return_date));
                }
                // Cell order is tag, name, delivery date, days, father, and the caller's header
                // order has to match it.
                datatableValue[0] = tag_no;
                datatableValue[1] = name;
                // The "-" placeholder and blank dates pass through unchanged; only real dates are
                // reformatted.
                datatableValue[2] = ("-".equals(delivey_date) || Utils2.isBlank(delivey_date)) ? delivey_date : Utils2.formatDateShort(delivey_date);
                datatableValue[3] = days;
                datatableValue[4] = father;


                for (int itemIndex = 0; itemIndex < headerValues.length; itemIndex++) {
                    PdfPCell tableCell = new PdfPCell(new Phrase(datatableValue[itemIndex]));
                    tableCell.setBorder(Rectangle.NO_BORDER);
                    tableCell.setPadding(4);
                    datatable.addCell(tableCell);
                }
            }
            // The total row appears only for two or more rows: a 4-column "Total" label plus a
            // 1-column count fill the five columns, so 3 rows give "Total | 3". One row or none
            // gets no footer.
            if (totalItem > 1) {
                // adding the totals

                PdfPCell cell_foot = new PdfPCell(new Phrase("Total", subtitleFont));
                cell_foot.setColspan(4);
                cell_foot.setBorder(Rectangle.NO_BORDER);
                cell_foot.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell_foot.setPadding(4);
                datatable.addCell(cell_foot);

                PdfPCell cell_foot_val = new PdfPCell(new Phrase(totalItem + "", subtitleFont));
                cell_foot_val.setColspan(1);
                cell_foot_val.setBorder(Rectangle.NO_BORDER);
                cell_foot_val.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell_foot_val.setPadding(4);
                datatable.addCell(cell_foot_val);
            }
            currentElement.add(datatable);
            document.add(currentElement);
        } catch (Exception ex) {
            Log.e("createTable", ex.toString());
        }

    }

    /**
     * Must run first. It creates a landscape A4 document, picks the output target, binds a
     * PdfWriter with the PdfDocumentInfo page-event handler, and opens the document. A failure is
     * only logged, leaving document or pdfWriter unset, so later calls fail inside their own
     * handlers.
     */
    public void generate() {
        try {
            document = new Document(PageSize.A4.rotate());
            createOutputFile();
            PdfDocumentInfo documentInfo = new PdfDocumentInfo();
            // Uses the same version test as createOutputFile, so the writer targets the stream or
            // file that method prepared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                pdfWriter = PdfWriter.getInstance(document, outputStream);
            else
                pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            pdfWriter.setPageEvent(documentInfo);
            document.open();
        } catch (Exception ex) {
            Log.e("createFile", ex.toString());
        }
    }
}
