/*
 * Builds a landscape A4 breeding report as a PDF with iText and hands it to a PDF viewer.
 * generateReport must run first: it creates the Document, picks the output target through
 * createOutputFile, binds a PdfWriter to it and opens the document. On Android 10 and later the
 * target is a MediaStore Downloads entry; on older versions it is a file under the public
 * Downloads folder. The add methods then append titles, logo, paragraphs and tables, sharing
 * currentParagraph as the paragraph being built. closeDocument finishes the PDF and openPdf
 * launches a viewer for whichever target was used, and many steps catch and log their own
 * exceptions so that a failed step only drops its own content.
 */
package app.report2;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import app.util.PdfDocumentInfo;
import app.util.Utils2;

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

import enums.EventType;

public class BreedingReport {
    /**
     * Created only by generateReport; the methods that write to it all need that call first, and
     * setMetadata and closeDocument do not catch the resulting exception.
     */
    private Document document;
    PdfWriter pdfWriter;
    /**
     * Paragraph most recently built by an add method. addElement appends to it, so it must already
     * be set, as addTitle does, or a NullPointerException follows.
     */
    private Paragraph currentParagraph;
    /**
     * Set only below Android 10; openPdf treats a non-null value as the sign that the file path
     * was used.
     */
    private File reportFile;
    /**
     * MediaStore entry and its stream, set only on Android 10 and later; openPdf views this uri
     * and closes the stream afterwards.
     */
    Uri uri;
    OutputStream outputStream;
    private Context context;

    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    private Font headerFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    /**
     * Same family, size and style as headerFont, so body text and headers look alike.
     */
    private Font bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private Font captionFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD, BaseColor.RED);

    PigAdapter pigAdapter;
    EventAdapter eventAdapter;

    /**
     * The adapters come from their shared instances; the context is kept for resources, the
     * content resolver and the FileProvider authority.
     */
    public BreedingReport(Context context) {
        pigAdapter = PigAdapter.getInstance();
        eventAdapter = EventAdapter.getInstance();

        this.context = context;
    }

    private void createOutputFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The name is the fixed prefix plus Utils2.buildTimestampName(), so two reports get
            // separate names only when that value differs between calls.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Breeding_Report_" + Utils2.buildTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // Places the entry in a Piggery_Manager subfolder of Downloads.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager");
            try {
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                // A null insert result throws NullPointerException here. The FileNotFoundException
                // catch does not handle it; generateReport, which calls this inside its try, logs
                // it and leaves the document unopened, so nothing is written or opened.
                Objects.requireNonNull(uri);
                outputStream = resolver.openOutputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Pre-Android 10 path, which writes straight to the public Downloads folder.
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            if (!root.exists()) {
                // The mkdir result is not checked; if the folder cannot be made, the
                // FileOutputStream in generateReport fails and that exception is logged there.
                root.mkdir();
            }
            // Only the File object is made here; the file itself appears when generateReport opens
            // a FileOutputStream on it.
            reportFile = new File(root, "Breeding_Report_" + Utils2.buildTimestampName() + ".pdf");
        }
    }

    /**
     * Has the shape of DialogInterface.OnClickListener, so the OK button can dismiss the dialog
     * through a method call.
     */
    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    private static void styleDialogButton(Activity activity, DialogInterface dialogInterface) {
        // getButton returns the button only once the dialog has been shown, which is why this runs
        // from the OnShowListener and not before show().
        View btnPositive = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives the positive button 20 pixels of margin on the left and right.
        layoutParams.setMargins(20, 0, 20, 0);
        btnPositive.setLayoutParams(layoutParams);
    }

    /**
     * Fallback used by openPdf when no app can handle a PDF: it tells the user the report was
     * still generated.
     */
    private void showReportGeneratedDialog(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getString(R.string.title_report_generated));
        alertDialogBuilder.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.okay, (dialogInterface, i) -> cancelDialog(dialogInterface, i));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(dialogInterface -> styleDialogButton(activity, dialogInterface));
        alertDialog.show();
    }

    /**
     * Replaces currentParagraph with a centred body-font paragraph that has 5 points of space
     * above and below, and writes it to the document at once.
     */
    public void addCenteredParagraph(String content) {
        try {
            currentParagraph = new Paragraph(content, bodyFont);
            currentParagraph.setSpacingAfter(5f);
            currentParagraph.setSpacingBefore(5f);
            currentParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Centres the paragraph and nests it inside currentParagraph. It does not write to the
     * document; the caller adds currentParagraph later, as addTitle does.
     */
    public void addElement(Paragraph paragraph) {
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        currentParagraph.add(paragraph);
    }

    public void addLogo() {
        try {
            // The bundled drawable is always loaded but used only when Utils2.loadLogoBitmap
            // returns null. A drawable that is not a BitmapDrawable throws ClassCastException
            // here, which is logged, and no logo is added.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            Bitmap bitmap = Utils2.loadLogoBitmap(context);

            Image image;
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Both branches re-encode the bitmap as lossless PNG bytes, because iText's
                // Image.getInstance(byte[]) builds the image from encoded data.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                image = Image.getInstance(byteArrayOutputStream.toByteArray());
                // Width is fixed at 110 and height is scaled by the ratio of getWidth() to
                // getHeight(). For 400 and 200 the ratio is 2, so h is 110 / 2 = 55. Only the
                // farm's own logo is scaled; the bundled drawable keeps its own size.
                float w = 110, h = (w / (image.getWidth() / image.getHeight()));
                image.scaleToFit(w, h);
            } else {
                Bitmap bmp = bitmapDrawable.getBitmap();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                image = Image.getInstance(byteArrayOutputStream.toByteArray());
            }

            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);

            // With no farm logo the bundled one is shown, followed by a hint telling the user
            // where to set their own.
            if (bitmap == null) {
                addCenteredParagraph("Set farm's logo under app settings!");
            }
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Writes title, subject and author into the PDF's document information; document must already
     * exist.
     */
    public void setMetadata(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    /**
     * Same as addCenteredParagraph but left aligned, and it too replaces currentParagraph.
     */
    public void addLeftParagraph(String content) {
        try {
            currentParagraph = new Paragraph(content, bodyFont);
            currentParagraph.setSpacingAfter(5f);
            currentParagraph.setSpacingBefore(5f);
            currentParagraph.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Draws the phrase straight onto the current page's direct content, centred on x = 110 and 30
     * points above the bottom edge with no rotation, so it lands only on the page that is current
     * at the call.
     */
    public void addFooter() {
        try {
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("www.farm-reports.example"),
                    110, 30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Builds a fresh paragraph holding three centred lines (title, subtitle and a red dated line)
     * and writes it as one block.
     */
    public void addTitle(String title, String subtitle, String date) {
        try {
            currentParagraph = new Paragraph();
            addElement(new Paragraph(title, titleFont));
            addElement(new Paragraph(subtitle, headerFont));
            addElement(new Paragraph("Date: " + date, dateFont));
            // Leaves 30 points below the whole title block before the next content.
            currentParagraph.setSpacingAfter(30f);
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Opens the finished report in an external viewer. Call it after closeDocument so the viewer
     * sees a complete file.
     */
    public void openPdf(Activity activity) {
        if (reportFile != null) {
            if (reportFile.exists()) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared with that authority, or getUriForFile throws and the exception is not
                // caught here.
                Uri outputFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", reportFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the receiving viewer read the content uri without its own storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(outputFileUri, "application/pdf");

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showReportGeneratedDialog(activity);
                }
            } else {
                // On the file path a missing file means generateReport could not create or write
                // it.
                Utils2.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
            }
        } else {
            // On Android 10 and later reportFile stays null, so the MediaStore uri is used. If the
            // insert failed, uri is null and nothing is opened or shown.
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");

                try {
                    activity.startActivity(intent);
                    try {
                        // The stream is closed both after launching the viewer and after showing
                        // the fallback dialog.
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
    }

    public void closeDocument() {
        document.close();
    }

    /**
     * Lists every active female gilt or sow that is lactating or non-lactating and whose latest
     * birth was at least 60 days ago, with service and abortion counts and breeding advice.
     * columns needs exactly five entries to match columnWidths and data; another count makes
     * setWidths or data[i] throw, which is logged, and the table is left out.
     */
    public void addPigSummaryTable(String[] columns) {
        try {
            // These are relative widths out of a total of 80, so the advice column gets 30 / 80 =
            // 37.5% of the page width.
            float[] columnWidths = new float[]{10f, 20f, 10f, 10f, 30f};

            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);

            PdfPTable table = new PdfPTable(columns.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            for (int i = 0; i < columns.length; i++) {
                PdfPCell columnHeader = new PdfPCell(new Phrase(columns[i], headerFont));
                columnHeader.setPadding(4f);
                columnHeader.setBackgroundColor(BaseColor.GREEN);
                columnHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(columnHeader);
            }

            String[] dates = Utils2.presetDateRange(6);
            int totalCount = 0;
            String sql = "status = 'active' and stage in ('gilt', 'sow') and second_stage in ('lactating', 'non_lactating') and gender ='FEMALE'";
            // One query selects the candidates; each pig then needs further per-pig lookups below.
            Cursor pigCursor = pigAdapter.fetchAllRecords(sql);
            while (pigCursor.moveToNext()) {
                //pig information
                String pigId = pigCursor.getString(pigCursor.getColumnIndexOrThrow("uid"));

                //check if above 60 days
                long days = Utils2.daysSince(eventAdapter.getLatestBirthDate(pigId));
                    // A pig whose latest birth was 75 days ago is listed; one at 59 days is
                    // skipped and not counted.
                    if (days >= 60) {
                        totalCount++;

                        // If the lookup returns null, the tag and name cells stay empty strings
                        // but the row is still written.
                        Cursor pigInfo = pigAdapter.getPig(pigId);
                        String tagNo = "", pigName = "";
                        if (pigInfo != null) {
                            //info
                            tagNo = pigInfo.getString(pigInfo.getColumnIndexOrThrow("tag_no"));
                            pigName = pigInfo.getString(pigInfo.getColumnIndexOrThrow("name"));
                        }
                        Utils2.closeCursor(pigInfo);

                        //body info
                        int servicesCount = eventAdapter.getAllByCattleCount(pigId, EventType.INSEMINATED.name(),
                                dates[0], dates[1]);
                        int abortionCount = eventAdapter.getAllByCattleCount(pigId, EventType.ABORTED_PREGNANCY.name(),
                                dates[0], dates[1]);

                        String[] data = new String[]{
                                tagNo,
                                pigName,
                                String.valueOf(servicesCount),
                                String.valueOf(abortionCount),
                                Utils2.getBreedingAdvice(servicesCount, abortionCount)
                        };

                        for (int i = 0; i < columns.length; i++) {
                            PdfPCell cell = new PdfPCell(new Phrase(data[i]));
                            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                            cell.setPadding(4f);
                            table.addCell(cell);
                        }
                    }
            }

            //total items
            if (totalCount > 1) {
                PdfPCell total = new PdfPCell(new Phrase("Total", headerFont));
                total.setColspan(4);
                total.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                total.setBackgroundColor(BaseColor.LIGHT_GRAY);
                total.setPadding(4f);
                table.addCell(total);

                PdfPCell totalValue = new PdfPCell(new Phrase(totalCount + "", headerFont));
                totalValue.setColspan(1);
                totalValue.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                totalValue.setBackgroundColor(BaseColor.LIGHT_GRAY);
                totalValue.setPadding(4f);
                table.addCell(totalValue);
            }

            // Add the table to the document
            currentParagraph.add(table);
            document.add(currentParagraph);

            Utils2.closeCursor(pigCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Writes one row per record of itemsCursor, which must provide the tag_no, name_of_technician,
     * semen, notes, date and return_date columns. The title cell spans six columns and data has
     * six entries, so columns must have six. The caller's cursor is closed here once the table is
     * written.
     */
    public void addBreedingTable(String[] columns, Cursor itemsCursor) {
        try {
            currentParagraph = new Paragraph();
            currentParagraph.setFont(bodyFont);

            PdfPTable table = new PdfPTable(columns.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);

            //table header
            PdfPCell header = new PdfPCell(new Phrase("Breeding Records", titleFont));
            header.setColspan(6);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4f);
            table.addCell(header);

            for (int i = 0; i < columns.length; i++) {
                PdfPCell columnHeader = new PdfPCell(new Phrase(columns[i], headerFont));
                columnHeader.setPadding(4f);
                columnHeader.setBackgroundColor(BaseColor.GREEN);
                columnHeader.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(columnHeader);
            }

            //table body items
            int itemCount = itemsCursor.getCount();
            while (itemsCursor.moveToNext()) {
                //details
                String tagNo = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("tag_no"));
                String technician = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("name_of_technician"));
                String semen = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("semen"));
                String notes = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("notes"));
                String date = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("date"));
                String xDate = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("return_date"));
                // A record with no return date gets one derived from its service date by
                // Utils2.getDateAfterDefaultDays, so the column is never left blank.
                if (Utils2.isBlank(xDate)) {
                    xDate = Utils2.getDateAfterDefaultDays(date);
                }

                String[] data = new String[]{
                        tagNo,
                        Utils2.formatDateShort(date),
                        semen,
                        technician,
                        Utils2.formatDateShort(xDate),
                        notes
                };

                for (int i = 0; i < columns.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(data[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            //total items
            if (itemCount > 1) {
                PdfPCell total = new PdfPCell(new Phrase("Total", headerFont));
                total.setColspan(4);
                total.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                total.setBackgroundColor(BaseColor.LIGHT_GRAY);
                total.setPadding(4f);
                table.addCell(total);

                PdfPCell totalValue = new PdfPCell(new Phrase(itemCount + "", headerFont));
                totalValue.setColspan(2);
                totalValue.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                totalValue.setBackgroundColor(BaseColor.LIGHT_GRAY);
                totalValue.setPadding(4f);
                table.addCell(totalValue);
            }

            // Asks iText to move the whole table to the next page rather than split it, when it
            // fits on one page.
            table.setKeepTogether(true);

            // Add the table to the document
            currentParagraph.add(table);
            document.add(currentParagraph);

            Utils2.closeCursor(itemsCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Must be called before any add method, closeDocument or openPdf.
     */
    public void generateReport() {
        try {
            // Rotating A4 gives landscape pages, which are wide enough for the five- and
            // six-column tables.
            document = new Document(PageSize.A4.rotate());
            createOutputFile();
            PdfDocumentInfo pdfDocumentInfo = new PdfDocumentInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pdfWriter = PdfWriter.getInstance(document, outputStream);
            } else {
                pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(reportFile));
            }
            // The page event is attached before open() so that it receives the document-open event
            // and every page.
            pdfWriter.setPageEvent(pdfDocumentInfo);
            document.open();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }
}
