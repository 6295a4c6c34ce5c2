/*
 * Builds a landscape A4 PDF report with iText and then hands it to a PDF viewer app. createPdf
 * must run first. It picks the output target through prepareOutputFile, attaches a PdfWriter and
 * opens the document. The add methods then append a logo, a title block, paragraphs and tables;
 * most of them fill the shared currentBlock paragraph before adding it to the document.
 * releaseDocument finishes the file, and openReport launches a viewer on whichever of pdfFile or
 * fileUri was set, falling back to an info dialog. Most methods catch and log exceptions instead
 * of throwing, so a failed step does not stop later ones.
 */
package app.report2;

import android.annotation.SuppressLint;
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

import app.util.PdfDocumentInfo;
import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Objects;

public class ReportPdfBuilder {

    private final Context context;
    /**
     * Created in createPdf and null until then, so every method that touches it depends on
     * createPdf having run first.
     */
    private Document document;
    private final Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    private final Font headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    /**
     * Has the same family, size and style as headingFont.
     */
    private final Font bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private final Font captionFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
    /**
     * Used only for the red date line in addTitle.
     */
    private final Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD, BaseColor.RED);
    /**
     * Set only on the pre-Android 10 path; openReport treats non-null as the signal to share a
     * file through FileProvider.
     */
    private File pdfFile;
    /**
     * The paragraph being assembled. addParagraph, addTitle and both table methods replace it, and
     * addElement appends to whichever one is current.
     */
    private Paragraph currentBlock;
    /**
     * Set only on Android 10+; openReport uses it when pdfFile is null.
     */
    Uri fileUri;
    /**
     * Opened by prepareOutputFile on Android 10+, passed to the writer in createPdf, and closed in
     * openReport after the viewer intent is handled.
     */
    OutputStream outputStream;
    /**
     * Kept so addWebsiteStamp can draw directly on the current page.
     */
    PdfWriter writer;

    public ReportPdfBuilder(Context context) {
        this.context = context;
    }

    // Android 10+ writes through MediaStore; older versions write straight into Downloads
    private void prepareOutputFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // Both branches use the same name pattern, a prefix plus a timestamp, so repeated
            // reports get separate files.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Pig_Report_" + Utils2.buildTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // Puts the entry in a Piggery_Manager subfolder of Downloads without needing a file
            // path.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager");

            // insert can return null. requireNonNull then throws NullPointerException, which this
            // method does not catch, so it reaches createPdf's catch.
            fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                // Only FileNotFoundException is handled here, and it leaves outputStream without a
                // stream.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(fileUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            if (!dir.exists()) {
                // Creates a single directory level, and its result is not checked; a failure shows
                // up later when createPdf opens the FileOutputStream.
                dir.mkdir();
            }

            // Only names the file; the stream on it is opened in createPdf.
            pdfFile = new File(dir, "Pig_Report_" + Utils2.buildTimestampName() + ".pdf");
        }
    }

    /**
     * Matches the OnClickListener signature so it can be passed as a method reference for the OK
     * button.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs from the show listener because AlertDialog.getButton only returns the button once the
     * dialog is shown.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        positiveButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The 20-pixel left and right margins keep the coloured button off the dialog edges.
        params.setMargins(20, 0, 20, 0);
        positiveButton.setLayoutParams(params);
    }

    /**
     * Used by openReport when no installed activity can view a PDF.
     */
    private void showReportDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        builder.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay, ReportPdfBuilder::cancelDialog);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> styleDialogButton(activity, dialogInterface));
        dialog.show();
    }

    /**
     * Replaces currentBlock with a centred paragraph that has 5 points of space above and below,
     * and adds it straight to the document.
     */
    public void addParagraph(String body) {
        try {
            currentBlock = new Paragraph(body, bodyFont);
            currentBlock.setSpacingAfter(5);
            currentBlock.setSpacingBefore(5);
            currentBlock.setAlignment(PdfPCell.ALIGN_CENTER);
            document.add(currentBlock);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Appends to currentBlock without adding anything to the document, so the caller must have set
     * currentBlock and must add it afterwards, as addTitle does.
     */
    public void addElement(Paragraph paragraph) {
        paragraph.setAlignment(PdfPCell.ALIGN_CENTER);
        currentBlock.add(paragraph);
    }

    public void addLogo() {
        try {

            // The bundled logo is loaded on every call, even when a farm logo exists. The cast
            // assumes a bitmap drawable; any other type throws and is logged below.
            @SuppressLint("UseCompatLoadingForDrawables")
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            // A null result means no farm logo is set and selects the bundled one.
            Bitmap bmp = Utils2.loadLogoBitmap(context);
            Image image;
            if (bmp != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());

                float desiredWidth = 110f;
                // Image width and height are floats, so the ratio keeps fractions. For example,
                // 400×200 gives 2.0, and the height becomes 110 / 2 = 55.
                float aspectRatio = image.getWidth() / image.getHeight();
                float desiredHeight = desiredWidth / aspectRatio;

                // scaleToFit keeps proportions, so a box derived from the image's own ratio makes
                // the logo exactly 110 points wide. The bundled logo is not scaled.
                image.scaleToFit(desiredWidth, desiredHeight);
            } else {
                // no farm logo set, fall back to the bundled one
                Bitmap defaultLogo = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                defaultLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
            }

            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);
            // The hint paragraph appears under the bundled logo only.
            if (bmp == null)
                addParagraph("Set farm's logo under app settings!");
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Calls the document directly without a try block, so it throws if createPdf has not run.
     */
    public void setMetadata(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    public void addWebsiteStamp() {
        try {
            // Draws outside the normal flow at absolute coordinates (x 110, y 30, with no
            // rotation), measured from the page's bottom-left corner. The text is centred on x 110
            // and appears only on the page that is current when this runs.
            ColumnText.showTextAligned(writer.getDirectContent(), Paragraph.ALIGN_CENTER, new Phrase("www.farm-reports.example"), 110, 30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addTitle(String farmName, String landName, String dateRangeText) {
        try {
            // A fresh empty paragraph must exist before addElement can append the three lines.
            currentBlock = new Paragraph();
            addElement(new Paragraph(farmName, titleFont));
            addElement(new Paragraph(landName, headingFont));
            addElement(new Paragraph("Date: " + dateRangeText, dateFont));
            // Adds 30 points of space between the title block and whatever follows.
            currentBlock.setSpacingAfter(30);
            document.add(currentBlock);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    public void openReport(Activity activity) {
        // pdfFile is non-null only on devices before Android 10, so this check picks the storage
        // path used by prepareOutputFile.
        if (pdfFile != null) {
            if (pdfFile.exists()) {
                // The authority must match a FileProvider declared for this package with a
                // ".provider" suffix; a plain file URI cannot be shared with another app.
                Uri path = FileProvider.getUriForFile(
                        context, context.getApplicationContext().getPackageName() + ".provider", pdfFile
                );
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // Gives the viewer temporary read access to the URI, since it cannot read this
                // app's content on its own.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setDataAndType(path, "application/pdf");

                try {
                    activity.startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    showReportDialog(activity);
                }
            } else
                Utils2.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        } else if (fileUri != null) {

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.setDataAndType(fileUri, "application/pdf");
            try {
                activity.startActivity(pdfIntent);

                // The stream is closed after the launch attempt in both outcomes, once the intent
                // has been sent.
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                showReportDialog(activity);

                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void releaseDocument() {
        // Closing completes the PDF output, so this belongs before openReport passes the file to a
        // viewer.
        document.close();
    }

    public void addRecordsTable(String[] columnHeaders, Cursor cursor) {
        try {
            // Nine relative widths. iText rejects widths whose count differs from the column
            // count, so columnHeaders must have nine entries or the whole table is skipped and
            // logged.
            float[] pigTableHeaderSizes =
                    new float[]{15f, 15f, 8f, 8f, 10f, 15f, 15f, 10f, 8f};
            currentBlock = new Paragraph();
            currentBlock.setFont(bodyFont);
            PdfPTable table = new PdfPTable(columnHeaders.length);
            table.setWidthPercentage(100);
            table.setWidths(pigTableHeaderSizes);
            table.setSpacingBefore(20);

            BreedAdapter breedAdapter = BreedAdapter.getInstance();
            GroupAdapter groupAdapter = GroupAdapter.getInstance();

            PdfPCell cellTitle = new PdfPCell(new Phrase("Pig Records", titleFont));
            // The title cell spans all nine columns, so it forms a single full-width row.
            cellTitle.setColspan(9);
            cellTitle.setFixedHeight(30);
            cellTitle.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellTitle.setPadding(4);
            table.addCell(cellTitle);

            for (int i = 0; i < columnHeaders.length; i++) {
                PdfPCell cell = new PdfPCell(new Phrase(columnHeaders[i], headingFont));
                cell.setPadding(4);
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(cell);
            }

            // The count is taken before iterating and is used only for the total row.
            int pigCounter = cursor.getCount();
            // moveToNext reads every row only if the cursor starts before its first row; rows
            // already passed are skipped.
            while (cursor.moveToNext()) {
                float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"));

                String breedId = cursor.getString(cursor.getColumnIndexOrThrow("breed_id"));
                String groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
                String pigStatus = cursor.getString(cursor.getColumnIndexOrThrow("status"));

                String breedName = "-";
                String groupName = "-";
                // An empty id or "default" skips the lookup and keeps "-" as the displayed name.
                if (!"".equals(breedId) && !"default".equals(breedId)) {
                    Cursor breedCursor = breedAdapter.getBreed(breedId);
                    if (breedCursor != null)
                        breedName = breedCursor.getString(breedCursor.getColumnIndexOrThrow("name"));
                    Utils2.closeCursor(breedCursor);
                }

                if (!"".equals(groupId) && !"default".equals(groupId)) {
                    Cursor groupCursor = groupAdapter.getGroup(groupId);
                    if (groupCursor != null)
                        groupName = groupCursor.getString(groupCursor.getColumnIndexOrThrow("name"));
                    Utils2.closeCursor(groupCursor);
                }

                String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));

                // Nine values in header order: tag, name, gender, stage, birth date, age, breed,
                // group and weight. Any gender other than "MALE" shows as Female, archived pigs
                // get a blank age, and a weight of 0 shows "-".
                String[] values = new String[]{
                        cursor.getString(cursor.getColumnIndexOrThrow("tag_no")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        "MALE".equals(gender) ? "Male" : "Female",
                        cursor.getString(cursor.getColumnIndexOrThrow("stage")),
                        cursor.getString(cursor.getColumnIndexOrThrow("dob")),
                        "archived".equals(pigStatus) ?
                                "" : Utils2.describeAgeSince(cursor.getString(cursor.getColumnIndexOrThrow("dob"))),
                        breedName,
                        groupName,
                        weight == 0 ? "-" : Utils2.formatNumber(weight)
                };
                // values is indexed by the header count, which is one more reason the header array
                // must have exactly nine entries.
                for (int i = 0; i < columnHeaders.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(values[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            // The total row appears only for two or more pigs, and its 7 + 2 spans fill the nine
            // columns. With 12 rows, for example, "Total" spans seven cells and "12" spans the
            // last two.
            if (pigCounter > 1) {
                PdfPCell cellTotal = new PdfPCell(new Phrase("Total", headingFont));
                cellTotal.setColspan(7);
                cellTotal.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellTotal.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cellTotal.setPadding(4);
                table.addCell(cellTotal);

                PdfPCell cellCount = new PdfPCell(new Phrase("" + pigCounter, headingFont));
                cellCount.setColspan(2);
                cellCount.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellCount.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cellCount.setPadding(4);
                table.addCell(cellCount);
            }

            // Asks iText to keep the table on one page instead of splitting it.
            table.setKeepTogether(true);

            currentBlock.add(table);
            document.add(currentBlock);
            // The caller's cursor is closed here, so it must not be used after this call.
            Utils2.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Builds one row per map entry, with the key first and the value second, in the map's
     * iteration order. No widths are set, so the columns share the width equally.
     */
    public void addMapTable(String[] columnHeaders, Map<String, String> dataMap) {
        try {
            currentBlock = new Paragraph();
            currentBlock.setFont(bodyFont);
            PdfPTable table = new PdfPTable(columnHeaders.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);

            for (int i = 0; i < columnHeaders.length; i++) {
                PdfPCell cell = new PdfPCell(new Phrase(columnHeaders[i], headingFont));
                cell.setPadding(4);
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(cell);
            }

            for (Map.Entry<String, String> item : dataMap.entrySet()) {
                String[] values = new String[]{
                        item.getKey(),
                        item.getValue()
                };
                // values has two elements but is indexed by the header count, so columnHeaders is
                // expected to have two entries.
                for (int i = 0; i < columnHeaders.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(values[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            currentBlock.add(table);
            document.add(currentBlock);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void createPdf() {
        try {
            // Rotating A4 gives landscape pages, which leaves room for the nine-column records
            // table.
            document = new Document(PageSize.A4.rotate());
            // This must run before the writer is created; its failures, such as a null MediaStore
            // insert, are logged below and leave the document unopened. Its SDK check matches the
            // one below, so the writer gets outputStream on Android 10+ and pdfFile before that.
            prepareOutputFile();
            // The page-event helper is registered on the writer before the document opens.
            PdfDocumentInfo metaData = new PdfDocumentInfo();
            writer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                    PdfWriter.getInstance(document, outputStream) :
                    PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            writer.setPageEvent(metaData);
            // The document accepts content only after opening, which is why every add method has
            // to follow createPdf.
            document.open();
        } catch (Exception i) {
            Log.e("createFile", i.toString());
        }
    }

    public void closeDocument() {
        // Only starts a new page; the PDF is finished by releaseDocument.
        document.newPage();
    }
}
