/*
 * Writes landscape A4 PDF reports of pig events with iText and opens them in a PDF viewer.
 * writePdf creates the shared Document and PdfWriter over either a MediaStore stream or a file in
 * the public Downloads folder. The add methods then append a title, a logo, paragraphs and one
 * table per event kind, each table read row by row from a Cursor that the method closes once the
 * table is added. The shared container paragraph carries content from addTitle into addElement.
 * closeDocument ends the document, and openReport hands whichever file or content URI
 * prepareOutputFile produced to an ACTION_VIEW intent.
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

/**
 * Builds one PDF report per instance. writePdf has to run before every other method except
 * openReport, because document and writer are created there. The file is named Events_Report_ plus
 * Utils2.buildTimestampName() and is placed under Downloads/Piggery_Manager.
 */
public class PigReportPdf {
    /**
     * Created in writePdf as landscape A4 and used by the add methods, finishDocument, addFooter
     * and closeDocument; none of them recreate it, so one instance yields one report.
     */
    private Document document;
    /**
     * Set only on devices below Android 10; openReport treats a non-null value as the sign that
     * the report went to a plain file rather than through MediaStore.
     */
    private File           outputFile;
    private Context        context;
    /**
     * Content URI returned by the MediaStore insert on Android 10 and later; stays null on older
     * devices or when the insert returns null, and in that case openReport opens no viewer.
     */
    Uri                    outputUri;
    /**
     * Stream the PdfWriter writes into on Android 10 and later; openReport closes it after handing
     * the URI to a viewer or showing the no-viewer dialog.
     */
    OutputStream           outputStream;
    /**
     * Scratch paragraph reassigned by each table method and by addParagraph, addCenteredParagraph,
     * addSubtitle and addTitle; addElement appends to whichever paragraph was assigned last, which
     * is why addTitle assigns a fresh one before its addElement calls.
     */
    private Paragraph      container;
    /**
     * Sizes are in points and all fonts are bold Times Roman: headerFont at 17 for table captions
     * and the report title, bodyFont at 15 for column headers, totals and the title's subtitle,
     * captionFont at 15 for paragraphs and table containers, smallFont at 14 for addSubtitle, and
     * dateFont at 20 in red for the title date.
     */
    private Font headerFont  = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    private Font bodyFont    = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private Font captionFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    private Font smallFont   = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
    private Font dateFont    = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD,
            BaseColor.RED);
    /**
     * Assigned in writePdf; addWebsiteFooter draws through its direct content, so that method
     * depends on writePdf having succeeded.
     */
    PdfWriter writer;
    /**
     * Fetched once per instance and used by the table methods that turn a row's pig_id into the
     * pig's tag_no.
     */
    PigAdapter pigAdapter = PigAdapter.getInstance();

    /**
     * The context serves the content resolver, resources, the logo lookup and the FileProvider
     * authority, and it is held for the object's whole life.
     */
    public PigReportPdf(Context context) {
        this.context = context;
    }

    /**
     * Body of the positive button's click handler; which is ignored, and cancel both closes the
     * dialog and fires any cancel listener, none of which is set here.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Restyles the positive button with the theme colour and 20-pixel side margins. An AlertDialog
     * only has its buttons once it is shown, so this runs from the show listener; run earlier,
     * getButton would give null and setBackgroundColor would throw.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialogInterface) {
        Button btnPositive = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(
                activity.getResources().getColor(R.color.theme_primary));
        btnPositive.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        // WRAP_CONTENT in both directions keeps the button at its text size; setMargins takes
        // left, top, right and bottom in pixels, so only the two sides get 20.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        btnPositive.setLayoutParams(layoutParams);
    }

    /**
     * Tells the user the report was written even though no installed app can open PDFs; both
     * branches of openReport call it when startActivity throws ActivityNotFoundException.
     */
    private void showNoViewerDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        // Passing the message through fromHtmlCompat lets any HTML markup in the string resource
        // render as styled text instead of raw tags.
        builder.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        builder.setCancelable(true);
        // Cancelable means a back press or a tap outside also closes the dialog, not just the
        // button.
        builder.setPositiveButton(
                R.string.okay,
                (dialog, which) -> {
                    dismissDialog(dialog, which);
                });
        Dialog dialog = builder.create();
        // The listener is attached before show, so the button styling is already in place on the
        // first display.
        dialog.setOnShowListener(shownDialog -> {
            styleDialogButton(activity, shownDialog);
        });
        dialog.show();
    }

    /**
     * Chooses where the PDF goes and leaves the result in fields for writePdf and openReport:
     * outputUri and outputStream on Android 10 and later, outputFile otherwise. Both branches
     * build the name from their own Utils2.buildTimestampName call. It only runs from writePdf,
     * after the Document exists and before the writer is bound to a stream.
     */
    private void prepareOutputFile() {
        // Android 10+ writes through MediaStore, older versions write to the public Downloads folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            // The three columns ask MediaStore for a PDF entry with the timestamped name, placed
            // in a Piggery_Manager folder under Downloads; MediaStore creates that folder itself,
            // so this path needs no mkdir.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                    "Events_Report_" + Utils2.buildTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + "Piggery_Manager");
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    contentValues);

            try {
                // A null insert result throws NullPointerException here. The catch below only
                // handles FileNotFoundException, so that exception leaves prepareOutputFile.
                // writePdf calls this inside its try, logs it and leaves the document unopened.
                Objects.requireNonNull(outputUri);
                // openOutputStream opens the inserted entry for writing, so the PDF bytes go
                // straight into MediaStore and no File object is involved on this path.
                outputStream = resolver.openOutputStream(outputUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File downloadDir;
            // The public Downloads path is used directly only below Android 10, where writing
            // there depends on storage permission; openReport's toast points users to that
            // permission when the file is missing.
            downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(),
                    "Piggery_Manager");

            // mkdir creates only this last folder and its result is not checked; if the folder
            // cannot be made, the FileOutputStream in writePdf throws and writePdf logs it.
            if (!downloadDir.exists())
                downloadDir.mkdir();

            // The File is only a path at this point; the file itself appears when writePdf opens a
            // FileOutputStream on it.
            outputFile = new File(downloadDir, "Events_Report_" + Utils2.buildTimestampName() + ".pdf");
        }
    }

    /**
     * Appends the Weaned table: a caption row spanning the columns, a green header row, one row
     * per cursor record and a grey count row. Cells fill rows left to right, and a row is complete
     * once their spans add up to headers.length, so the caption colspan of 3 and the three values
     * per record fit a three-entry headers array. The other table methods below follow this same
     * flow and differ in caption, columns and total row.
     */
    public void addWeanedTable(String[] headers, Cursor weanedPigs) {
        try {
            // A fresh paragraph holds the table; the captionFont set here only applies to text
            // added to the paragraph without a font of its own.
            container = new Paragraph();
            container.setFont(captionFont);
            // The table's column count comes from headers.length, and the row loop below also adds
            // headers.length cells per record, so the two stay in step.
            PdfPTable table = new PdfPTable(headers.length);
            // Full page width, with 20 points of space above so consecutive tables stay apart.
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Weaned", headerFont));
            // The 3 given to setColspan here equals rowString's length. The total row below uses
            // 2 + 1 = 3.
            header.setColspan(3);
            // The caption row height is fixed at 30 points rather than sized to its text.
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            // Header cells use bodyFont on green, in the order given by headers; the record values
            // below are placed in their own fixed order, so headers must list date, tag and notes
            // in that order for labels to sit over the right values.
            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            // getCount counts every row of the result regardless of cursor position, so total is
            // the full record count even if the caller has already moved the cursor.
            int total = weanedPigs.getCount();
            // moveToNext starts from the current position; a cursor fresh from a query sits before
            // the first row, so every record is visited.
            while (weanedPigs.moveToNext()) {
                String    pigId = weanedPigs.getString(weanedPigs.getColumnIndexOrThrow("pig_id"));
                // One pig lookup per event row, since the event holds only pig_id and the report
                // shows the pig's tag. A null result keeps tagNo empty, so the row still appears
                // with a blank tag cell and still counts in total.
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";

                if (pigCursor != null) {
                    // The tag is read wherever getPig left pigCursor positioned; no move call is
                    // made here.
                    tagNo = pigCursor.getString(pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                // Closing right after the read keeps at most one lookup cursor open during the
                // loop.
                Utils2.closeCursor(pigCursor);

                // Three values per record. With three headers each becomes one cell; with more
                // headers rowString[3] throws ArrayIndexOutOfBoundsException, the catch logs it
                // and no table is added; with fewer headers the trailing values are dropped.
                String[] rowString = {
                        weanedPigs.getString(weanedPigs.getColumnIndexOrThrow("date")),
                        tagNo,
                        weanedPigs.getString(weanedPigs.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    // Data cells get a Phrase with no font, so they use iText's default font
                    // instead of the Times Roman fonts used for captions, headers and totals.
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }
            // The count row appears only for two or more records. For example, total 5 gives a
            // grey Total cell spanning two columns and a cell reading 5 in the third; total 1 or 0
            // adds nothing.
            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(2);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                // Concatenating with an empty string turns the int count into the phrase text.
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            // Asks iText to move the whole table to the next page when it does not fit in the
            // space left, instead of splitting it across two pages.
            table.setKeepTogether(true);
            container.add(table);
            // Only this call puts the table into the PDF; everything above only built objects in
            // memory, so an exception before this point leaves the document unchanged.
            document.add(container);
            // This method takes ownership of the event cursor and closes it after the table is
            // added; on the exception path the catch returns without reaching this call.
            Utils2.closeCursor(weanedPigs);
        } catch (Exception e) {
            // Errors are logged under the createTable tag and swallowed, so the caller gets no
            // signal and later parts of the report are still added.
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Four columns: date, tag, weighed_result formatted by Utils2.formatNumber, and notes. Header
     * colspan is 4 and the total row uses 3 + 1.
     */
    public void addWeighedTable(String[] headers, Cursor weighedPigs) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Weighed", headerFont));
            header.setColspan(4);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = weighedPigs.getCount();
            while (weighedPigs.moveToNext()) {
                String pigId = weighedPigs.getString(weighedPigs.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                // The weight is the only numeric column here: weighed_result is read with getFloat
                // and turned into text by Utils2.formatNumber, while the other three values are
                // copied as strings.
                String[] rowString = {
                        weighedPigs.getString(weighedPigs.getColumnIndexOrThrow("date")),
                        tagNo,
                        Utils2.formatNumber(weighedPigs.getFloat(
                                weighedPigs.getColumnIndexOrThrow("weighed_result"))),
                        weighedPigs.getString(weighedPigs.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }
            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(weighedPigs);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Sets up the report in a fixed order: the Document first, then prepareOutputFile to pick the
     * destination, then PdfWriter.getInstance to bind document and stream, then the page event,
     * and open last. Content can only be added after open; if any step throws, the failure is
     * logged under createFile and the document stays unopened, so later document.add calls fail
     * inside their own catch blocks.
     */
    public void writePdf() {
        try {
            // rotate swaps A4's width and height, giving a landscape page of 842 by 595 points
            // that leaves room for the six-column tables.
            document = new Document(PageSize.A4.rotate());
            prepareOutputFile();
            PdfDocumentInfo pdfDocumentInfo = new PdfDocumentInfo();

            // The same version test as in prepareOutputFile, so the writer targets the destination
            // that method has just prepared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                // FileOutputStream creates or truncates the file at outputFile, and throws
                // FileNotFoundException when the Piggery_Manager folder is missing or cannot be
                // written.
                writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            }
            // The page event is registered before open, so it is active from the first page on.
            writer.setPageEvent(pdfDocumentInfo);
            document.open();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    /**
     * Starts a new page for whatever is added next; unlike the add methods it has no try, so it
     * throws NullPointerException when document was never created.
     */
    public void finishDocument() {
        document.newPage();
    }

    /**
     * Identical to addParagraph except for the value given to setAlignment: ALIGN_CENTER here,
     * ALIGN_LEFT there.
     */
    public void addCenteredParagraph(String text) {
        try {
            container = new Paragraph(text, captionFont);
            container.setSpacingAfter(5f);
            container.setSpacingBefore(5f);
            container.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(container);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Appends to container, not to the document. Nothing reaches the document until a caller
     * passes container to document.add, as addTitle does. There is no try here, so a call before
     * any container has been assigned throws NullPointerException. The ALIGN_CENTER given to
     * setAlignment is the same one addCenteredParagraph uses.
     */
    public void addElement(Paragraph element) {
        // The alignment is set on the caller's own paragraph object, replacing any alignment it
        // already had.
        element.setAlignment(Paragraph.ALIGN_CENTER);
        container.add(element);
    }

    /**
     * Uses the image from Utils2.loadLogoBitmap when it returns one. Otherwise it uses the bundled
     * ic_logo_report image, which is not passed through scaleToFit, followed by a hint paragraph.
     */
    public void addLogo() {
        try {
            Image imageFile;
            // The bundled drawable is fetched on every call, even when a custom bitmap exists. The
            // cast expects a plain bitmap resource; any other drawable type throws
            // ClassCastException, which the catch logs, and no logo is added.
            BitmapDrawable drawable =
                    (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            // A null result means no farm logo is available and selects the bundled image branch
            // below.
            Bitmap bitmap = Utils2.loadLogoBitmap(context);
            if (bitmap != null) {
                // Target size in points for both sides of the box the logo is fitted into.
                float  reqHeight = 110;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap has to become encoded bytes for Image.getInstance; PNG is lossless,
                // so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bitmapData = stream.toByteArray();
                imageFile = Image.getInstance(bitmapData);
                // Scale the farm logo, keeping its aspect ratio
                float initialHeight = imageFile.getHeight();
                float initialWidth = imageFile.getWidth();
                // Example: initialWidth 400 and initialHeight 200 give aspectRatio 2.0 and
                // reqWidth 110 / 2.0 = 55. With initialHeight 0, the float division gives Infinity
                // rather than an exception, and reqWidth becomes 0. The logo fits in 110 by 110:
                // 400 by 200 renders 110 by 55, and 200 by 400 renders 55 by 110.
                float aspectRatio = initialWidth / initialHeight;
                float reqWidth = reqHeight / aspectRatio;
                // scaleToFit takes the width limit first and the height limit second and keeps the
                // aspect ratio, so the box is 110 wide and min(110, reqWidth) high.
                imageFile.scaleToFit(reqHeight, Math.min(reqHeight, reqWidth));
            } else {
                Bitmap defaultLogo = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                defaultLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bitmapData = stream.toByteArray();
                imageFile = Image.getInstance(bitmapData);
            }
            // Centring applies to both the custom and the bundled image.
            imageFile.setAlignment(Image.ALIGN_CENTER);
            document.add(imageFile);
            // The hint is added only with the bundled logo, after the image so it appears directly
            // below it.
            if (bitmap == null) {
                addCenteredParagraph("Set farm's logo under app settings!");
            }
        } catch (Exception e) {
            // Failures here are logged under the addParagraph tag, not a tag of their own.
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Writes title, subject and author into the PDF's document information rather than onto a
     * page, so viewers show them among the document properties. It has no try, so a missing
     * document throws NullPointerException to the caller.
     */
    public void addFooter(String documentTitle, String documentSubTitle, String author) {
        document.addTitle(documentTitle);
        document.addSubject(documentSubTitle);
        document.addAuthor(author);
    }

    /**
     * Adds one left-aligned block in captionFont with 5 points of space above and below and leaves
     * it in container; errors are logged under addParagraph and swallowed.
     */
    public void addParagraph(String text) {
        try {
            container = new Paragraph(text, captionFont);
            container.setSpacingAfter(5f);
            container.setSpacingBefore(5f);
            container.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(container);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Writes a fixed line of text straight onto the current page's direct content, outside the
     * normal flow, so it lands only on the page that is current at the time of the call and can
     * overlap flowing content. The text is centred on x = 110 and sits at y = 30 points above the
     * bottom edge, unrotated.
     */
    public void addWebsiteFooter() {
        try {
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("www.farm-reports.example"), 110f, 30f, 0f);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Like addParagraph, but uses smallFont and 2f instead of 5f for setSpacingAfter.
     */
    public void addSubtitle(String text) {
        try {
            // smallFont is 14-point bold Times Roman, one point below captionFont.
            container = new Paragraph(text, smallFont);
            container.setSpacingAfter(2f);
            container.setSpacingBefore(5f);
            container.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(container);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Builds a centred title block of three paragraphs: the title in 17-point bold, the subtitle
     * in 15-point bold and the date in 20-point red after the prefix Date:. container must be
     * replaced before the addElement calls, because addElement appends to whatever container
     * holds; without that line the three lines would go into the paragraph left by the previous
     * method, or hit a null container.
     */
    public void addTitle(String title, String subtitle, String date) {
        try {
            container = new Paragraph();
            addElement(new Paragraph(title, headerFont));
            addElement(new Paragraph(subtitle, bodyFont));
            addElement(new Paragraph("Date: " + date, dateFont));
            // 30 points after the block set it apart from the first paragraph or table that
            // follows.
            container.setSpacingAfter(30f);
            document.add(container);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Opens the finished PDF in an external viewer, choosing the branch by which destination field
     * prepareOutputFile filled. With neither set, for example when the MediaStore insert returned
     * null, the method does nothing. On the MediaStore branch it also closes outputStream, whether
     * or not a viewer was found.
     */
    public void openReport(Activity activity) {
        if (outputFile != null) {
            if (outputFile.exists()) {
                // FileProvider turns the file path into a content URI under the authority package
                // name plus .provider; a file outside the provider's configured paths makes
                // getUriForFile throw IllegalArgumentException, which is not caught here.
                Uri path = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        outputFile);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the receiving viewer open the content URI without storage
                // permission of its own.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setDataAndType(path, "application/pdf");
                try {
                    // startActivity returns once the intent is dispatched; the viewer reads the
                    // file later, on its own.
                    activity.startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    showNoViewerDialog(activity);
                }
            } else {
                // An outputFile that is set but does not exist means FileOutputStream never
                // created it, which the message ties to storage permission.
                Utils2.showToast("No file found! Check if the app is granted storage permission under device settings!");
            }
        } else if (outputUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "application/pdf");
            try {
                activity.startActivity(intent);
                try {
                    // The stream is closed in both branches, after the intent is dispatched or
                    // refused; an IOException on close is only printed.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException anf) {
                showNoViewerDialog(activity);
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends the document; iText writes the last page and the file trailer on close, so this should
     * follow every add call and come before openReport for the viewer to get a complete file. No
     * try here, so a null document throws NullPointerException.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * Three columns: date, tag and notes. Header colspan is 3 and the total row uses 2 + 1.
     */
    public void addAbortionsTable(String[] headers,
                                  Cursor          abortionsReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Abortions", headerFont));
            header.setColspan(3);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = abortionsReportCursor.getCount();
            while (abortionsReportCursor.moveToNext()) {
                String pigId = abortionsReportCursor.getString(
                        abortionsReportCursor.getColumnIndexOrThrow("pig_id"));
                // Tag lookup works as in addWeanedTable; an abortion whose pig is missing keeps an
                // empty tag cell but still counts toward total.
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                String[] rowString = {
                        abortionsReportCursor.getString(
                                abortionsReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        abortionsReportCursor.getString(
                                abortionsReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }
            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(2);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(abortionsReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Four columns, all read straight from this cursor including tag_no, with no pig lookup.
     * Header colspan is 4 and the total row uses 3 + 1.
     */
    public void addArchivedPigsTable(String[] headers,
                                     Cursor           archivedPigsReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Archived Pigs", headerFont));
            header.setColspan(4);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            // total comes from getCount, so every record counts, whatever its delete_case.
            int    total      = archivedPigsReportCursor.getCount();
            // deleteCase lives outside the loop, but every branch of the switch assigns it, so no
            // label carries over from one row to the next.
            String deleteCase = "";
            while (archivedPigsReportCursor.moveToNext()) {
                // Maps stored delete_case codes to labels: dead gives Death, sold gives Sold, lost
                // gives Lost, and any other code is shown as stored. A null delete_case makes the
                // string switch throw NullPointerException, which the catch logs, and the whole
                // table is dropped.
                switch (archivedPigsReportCursor.getString(
                        archivedPigsReportCursor.getColumnIndexOrThrow("delete_case"))) {
                    case "dead":
                        deleteCase = "Death";
                        break;
                    case "sold":
                        deleteCase = "Sold";
                        break;
                    case "lost":
                        deleteCase = "Lost";
                        break;
                    default:
                        deleteCase = archivedPigsReportCursor.getString(
                                archivedPigsReportCursor.getColumnIndexOrThrow("delete_case"));
                        break;
                }
                // Column order is delete_date, tag_no, the mapped label, then delete_reason;
                // headers must follow that order for labels to line up.
                String[] rowString = {
                        archivedPigsReportCursor.getString(
                                archivedPigsReportCursor.getColumnIndexOrThrow("delete_date")),
                        archivedPigsReportCursor.getString(
                                archivedPigsReportCursor.getColumnIndexOrThrow("tag_no")),
                        deleteCase,
                        archivedPigsReportCursor.getString(
                                archivedPigsReportCursor.getColumnIndexOrThrow("delete_reason"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }
            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(archivedPigsReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Three columns: date, tag and notes. Header colspan is 3 and the total row uses 2 + 1.
     */
    public void addCastratedTable(String[] headers,
                                  Cursor          castratedReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Castrated", headerFont));
            header.setColspan(3);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = castratedReportCursor.getCount();
            while (castratedReportCursor.moveToNext()) {
                String pigId = castratedReportCursor.getString(
                        castratedReportCursor.getColumnIndexOrThrow("pig_id"));
                // A separate query runs for each record, so a cursor of n castrations costs n
                // extra pig lookups.
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                String[] rowString = {
                        castratedReportCursor.getString(
                                castratedReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        castratedReportCursor.getString(
                                castratedReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(2);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(castratedReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }
    /**
     * Four columns: date, tag, vaccination and notes. Header colspan is 4 and the total row uses
     * 3 + 1.
     */
    public void addDewormedTable(String[] headers,
                                 Cursor          dewormedReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Dewormed", headerFont));
            header.setColspan(4);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = dewormedReportCursor.getCount();
            while (dewormedReportCursor.moveToNext()) {
                String pigId = dewormedReportCursor.getString(
                        dewormedReportCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                // The vaccination column's value is shown unchanged in the third cell, between tag
                // and notes.
                String[] rowString = {
                        dewormedReportCursor.getString(
                                dewormedReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        dewormedReportCursor.getString(
                                dewormedReportCursor.getColumnIndexOrThrow("vaccination")),
                        dewormedReportCursor.getString(
                                dewormedReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(dewormedReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Three columns: date, tag and notes. Header colspan is 3 and the total row uses 2 + 1.
     */
    public void addDryOffsTable(String[] headers,
                                Cursor          dryOffsReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Dry Offs", headerFont));
            header.setColspan(3);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = dryOffsReportCursor.getCount();
            while (dryOffsReportCursor.moveToNext()) {
                String pigId = dryOffsReportCursor.getString(
                        dryOffsReportCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                String[] rowString = {
                        dryOffsReportCursor.getString(
                                dryOffsReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        dryOffsReportCursor.getString(
                                dryOffsReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            // The same two-record threshold as the other tables decides whether the count row
            // appears; a single dry off shows only the caption, header and one data row.
            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(2);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(dryOffsReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Appends the Gave Birth table with six columns: date, tag, kids_total, calf_tag_no,
     * father_tag and notes. Unlike the other tables, its grey total row is always added, even for
     * an empty cursor, and it sums kids instead of counting records.
     */
    public void addGaveBirthTable(String[] headers,
                                  Cursor          gaveBirthReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Gave Birth", headerFont));
            header.setColspan(6);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            // Sum of kids over the births whose pig was found
            int kidsTotal = 0;
            // There is no getCount here; the loop alone drives both the rows and kidsTotal.
            while (gaveBirthReportCursor.moveToNext()) {
                String pigId = gaveBirthReportCursor.getString(
                        gaveBirthReportCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";

                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                    // Example: two rows with 3 and 2 kids and found pigs, plus a row of 4 kids
                    // whose pig is missing, show all three rows with 3, 2 and 4 but a total of 5.
                    kidsTotal +=
                            gaveBirthReportCursor.getInt(
                                    gaveBirthReportCursor.getColumnIndexOrThrow("kids_total"));
                }
                Utils2.closeCursor(pigCursor);
                String[] rowString = {
                        gaveBirthReportCursor.getString(
                                gaveBirthReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        gaveBirthReportCursor.getInt(
                                gaveBirthReportCursor.getColumnIndexOrThrow("kids_total")) + "",
                        gaveBirthReportCursor.getString(
                                gaveBirthReportCursor.getColumnIndexOrThrow("calf_tag_no")),
                        gaveBirthReportCursor.getString(
                                gaveBirthReportCursor.getColumnIndexOrThrow("father_tag")),
                        gaveBirthReportCursor.getString(
                                gaveBirthReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }
            // The total row spans 2, 1 and 3 columns, which adds up to six and puts the sum under
            // the kids column; with no records it reads 0.
            PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
            cell.setColspan(2);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setPadding(4);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase(kidsTotal + "", bodyFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setPadding(4);
            table.addCell(cell);
            // An empty grey cell fills the last three columns so the row is complete; iText does
            // not render a final row whose cells leave columns unfilled.
            cell = new PdfPCell(new Phrase("", bodyFont));
            cell.setColspan(3);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setPadding(4);
            table.addCell(cell);

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(gaveBirthReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Three columns: date, tag and notes. Header colspan is 3 and the total row uses 2 + 1.
     */
    public void addHoofTrimmingTable(String[] headers,
                                     Cursor          hoofTrimmingReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Hoof Trimming", headerFont));
            header.setColspan(3);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = hoofTrimmingReportCursor.getCount();
            while (hoofTrimmingReportCursor.moveToNext()) {
                String pigId = hoofTrimmingReportCursor.getString(
                        hoofTrimmingReportCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                String[] rowString = {
                        hoofTrimmingReportCursor.getString(
                                hoofTrimmingReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        hoofTrimmingReportCursor.getString(
                                hoofTrimmingReportCursor.getColumnIndexOrThrow("notes"))
                };
                // headers.length cells per record, matching the three values in rowString when
                // three headers are given.
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(2);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(hoofTrimmingReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }
    /**
     * Six columns: date, tag, semen, name_of_technician, expected return date and notes. Header
     * colspan is 6 and the total row uses 5 + 1.
     */
    public void addInseminatedTable(String[] headers,
                                    Cursor          inseminatedReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Inseminated/Mated", headerFont));
            header.setColspan(6);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = inseminatedReportCursor.getCount();
            while (inseminatedReportCursor.moveToNext()) {
                String pigId = inseminatedReportCursor.getString(
                        inseminatedReportCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                String expectedDate = inseminatedReportCursor.getString(
                        inseminatedReportCursor.getColumnIndexOrThrow("return_date"));
                String inseminationDate = inseminatedReportCursor.getString(
                        inseminatedReportCursor.getColumnIndexOrThrow("date"));
                // Without a stored return date, derive it from the insemination date
                if (Utils2.isBlank(expectedDate)) {
                    // Utils2.getDateAfterDefaultDays receives the raw stored insemination date and
                    // supplies the offset itself; its result then goes through formatDateShort
                    // just like a stored return date.
                    expectedDate = Utils2.getDateAfterDefaultDays(inseminationDate);
                }
                // Only the expected date goes through Utils2.formatDateShort. The insemination date is
                // shown as stored.
                String[] rowString = {
                        inseminationDate,
                        tagNo,
                        inseminatedReportCursor.getString(
                                inseminatedReportCursor.getColumnIndexOrThrow("semen")),
                        inseminatedReportCursor.getString(
                                inseminatedReportCursor.getColumnIndexOrThrow("name_of_technician")),
                        Utils2.formatDateShort(expectedDate),
                        inseminatedReportCursor.getString(
                                inseminatedReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(5);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(inseminatedReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Three columns: date, event name and notes. There is no pig lookup and no tag column. Header
     * colspan is 3 and the total row uses 2 + 1.
     */
    public void addMassEventsTable(String[] headers,
                                   Cursor          massEventsCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Mass Events", headerFont));
            header.setColspan(3);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            // total counts every mass event record; there is no pig lookup, so each record gives
            // exactly one row.
            int total = massEventsCursor.getCount();
            // eventName is assigned in every branch of the switch, so no label carries over
            // between rows.
            String eventName;
            while (massEventsCursor.moveToNext()) {
                // The type code picks the label: VACCINATION, DEWORMING and TREATMENT append the
                // vaccination column in parentheses, so DEWORMING with vaccination X reads
                // Deworming (X); HERD_SPRAYING, HOOF_TRIMMING and TAGGING get fixed labels; any
                // other type shows the name column. A null type throws NullPointerException in the
                // switch, and the catch drops the whole table.
                switch (massEventsCursor.getString(
                        massEventsCursor.getColumnIndexOrThrow("type"))) {
                    case "VACCINATION":
                        eventName = "Vaccination (" +
                                massEventsCursor.getString(
                                        massEventsCursor.getColumnIndexOrThrow("vaccination")) +
                                ")";
                        break;
                    case "DEWORMING":
                        eventName = "Deworming (" +
                                massEventsCursor.getString(
                                        massEventsCursor.getColumnIndexOrThrow("vaccination")) +
                                ")";
                        break;
                    case "HERD_SPRAYING":
                        eventName = "Herd spraying";
                        break;
                    case "HOOF_TRIMMING":
                        eventName = "Hoof Trimming";
                        break;
                    case "TAGGING":
                        eventName = "Tagging";
                        break;
                    case "TREATMENT":
                        eventName = "Treatment (" +
                                massEventsCursor.getString(
                                        massEventsCursor.getColumnIndexOrThrow("vaccination")) +
                                ")";
                        break;
                    default:
                        eventName = massEventsCursor.getString(
                                massEventsCursor.getColumnIndexOrThrow("name"));
                        break;
                }
                // Date, label and notes fill the three columns in that order.
                String[] rowString = {
                        massEventsCursor.getString(
                                massEventsCursor.getColumnIndexOrThrow("date")),
                        eventName,
                        massEventsCursor.getString(
                                massEventsCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(2);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(massEventsCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Four columns: date, tag, name and notes. Header colspan is 4 and the total row uses 3 + 1.
     */
    public void addOtherEventsTable(String[] headers,
                                    Cursor          otherEventsCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Other individual events", headerFont));
            header.setColspan(4);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = otherEventsCursor.getCount();
            while (otherEventsCursor.moveToNext()) {
                String pigId = otherEventsCursor.getString(
                        otherEventsCursor.getColumnIndexOrThrow("pig_id"));
                // Tag lookup works as in addWeanedTable; the event's own name column then fills
                // the third cell.
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                String[] rowString = {
                        otherEventsCursor.getString(
                                otherEventsCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        otherEventsCursor.getString(
                                otherEventsCursor.getColumnIndexOrThrow("name")),
                        otherEventsCursor.getString(
                                otherEventsCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(otherEventsCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }
    /**
     * Six columns: date, tag, service_date, delivery_date, father_tag and notes. Only the two
     * middle dates go through Utils2.formatDateShort. Header colspan is 6 and the total row uses
     * 5 + 1.
     */
    public void addPregnantTable(String[] headers,
                                 Cursor          pregnantCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Pregnant", headerFont));
            header.setColspan(6);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = pregnantCursor.getCount();
            while (pregnantCursor.moveToNext()) {
                String pigId = pregnantCursor.getString(
                        pregnantCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                String[] rowString = {
                        pregnantCursor.getString(
                                pregnantCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        Utils2.formatDateShort(pregnantCursor.getString(
                                pregnantCursor.getColumnIndexOrThrow("service_date"))),
                        Utils2.formatDateShort(pregnantCursor.getString(
                                pregnantCursor.getColumnIndexOrThrow("delivery_date"))),
                        pregnantCursor.getString(
                                pregnantCursor.getColumnIndexOrThrow("father_tag")),
                        pregnantCursor.getString(
                                pregnantCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            // The count row needs two or more pregnancies; a single record shows only the caption,
            // header and one data row.
            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(5);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(pregnantCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Five columns: date, tag, diagnosis, treated_by and notes. Header colspan is 5 and the total
     * row uses 4 + 1.
     */
    public void addTreatedTable(String[] headers,
                                Cursor          treatedReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Treated/Medicated", headerFont));
            header.setColspan(5);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            // Padding is set before colour and alignment here; the order of these setters does not
            // change the resulting cell.
            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setPadding(4);
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(cell);
            }

            int total = treatedReportCursor.getCount();
            while (treatedReportCursor.moveToNext()) {
                String pigId = treatedReportCursor.getString(
                        treatedReportCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                // Diagnosis and treated_by sit between tag and notes, so a five-entry headers
                // array puts one label over each value.
                String[] rowString = {
                        treatedReportCursor.getString(
                                treatedReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        treatedReportCursor.getString(
                                treatedReportCursor.getColumnIndexOrThrow("diagnosis")),
                        treatedReportCursor.getString(
                                treatedReportCursor.getColumnIndexOrThrow("treated_by")),
                        treatedReportCursor.getString(
                                treatedReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(4);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            Utils2.closeCursor(treatedReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Four columns: date, tag, vaccination and notes. Header colspan is 4 and the total row uses
     * 3 + 1.
     */
    public void addVaccinatedTable(String[] headers,
                                   Cursor          vaccinatedReportCursor) {
        try {
            container = new Paragraph();
            container.setFont(captionFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            PdfPCell header = new PdfPCell(new Phrase("Vaccinated", headerFont));
            header.setColspan(4);
            header.setFixedHeight(30f);
            header.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            header.setPadding(4);
            table.addCell(header);

            for (String head : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(head, bodyFont));
                cell.setBackgroundColor(BaseColor.GREEN);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setPadding(4);
                table.addCell(cell);
            }

            int total = vaccinatedReportCursor.getCount();
            while (vaccinatedReportCursor.moveToNext()) {
                String pigId = vaccinatedReportCursor.getString(
                        vaccinatedReportCursor.getColumnIndexOrThrow("pig_id"));
                Cursor pigCursor = pigAdapter.getPig(pigId);
                String tagNo = "";
                if (pigCursor != null) {
                    tagNo = pigCursor.getString(
                            pigCursor.getColumnIndexOrThrow("tag_no"));
                }
                Utils2.closeCursor(pigCursor);
                // The vaccination value is printed as stored in the third column, with no
                // formatting.
                String[] rowString = {
                        vaccinatedReportCursor.getString(
                                vaccinatedReportCursor.getColumnIndexOrThrow("date")),
                        tagNo,
                        vaccinatedReportCursor.getString(
                                vaccinatedReportCursor.getColumnIndexOrThrow("vaccination")),
                        vaccinatedReportCursor.getString(
                                vaccinatedReportCursor.getColumnIndexOrThrow("notes"))
                };
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(rowString[i]));
                    cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    cell.setPadding(4);
                    table.addCell(cell);
                }
            }

            if (total > 1) {
                PdfPCell cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
                cell = new PdfPCell(new Phrase(total + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                cell.setPadding(4);
                table.addCell(cell);
            }

            table.setKeepTogether(true);
            container.add(table);
            document.add(container);
            // Closing the report cursor here ends this method's ownership of it; the caller should
            // not read from it afterwards.
            Utils2.closeCursor(vaccinatedReportCursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

}
