/*
 * Builds a single PDF report with iText and then hands it to a PDF viewer. createDocument picks
 * the output target (a MediaStore Downloads entry on Android 10 and later, a file in the public
 * Downloads folder before that), opens an A4 document and keeps the writer. The add methods then
 * append headings, paragraphs, images and tables in call order, and close completes the file.
 * setPigTag must come before createDocument because the file name is built from it, and openReport
 * reads the output file or URI chosen during createDocument. Most add methods log and swallow
 * their exceptions, so a failed step lets the rest of the report go on.
 */
package app.report;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import app.util.PdfDocumentInfo;
import app.util.Utils2;

import com.zallevex.piggery_manager.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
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

public class PdfReportBuilder {
    /**
     * The paragraph the latest add method built; addElement appends to it, so addTitle creates an
     * empty one before its addElement calls and adds it to the document afterwards.
     */
    private Paragraph currentContainer;
    private final Context context;
    /**
     * Null until createDocument runs; the add methods, setMetadata and close all use it.
     */
    private Document document;
    private Font headingFont;
    private Font labelFont;
    private Font bodyFont;
    private Font smallFont;
    private Font dateFont;
    /**
     * Part of the output file name; if it is never set, the string concatenation puts the text
     * null there.
     */
    private String pigTag;

    /**
     * Set only on the pre-Android 10 path; openReport checks it first to tell the two paths apart.
     */
    private File outputFile;
    /**
     * Created in createDocument; addWebsiteLink draws on its direct content.
     */
    PdfWriter pdfWriter;
    /**
     * Set only on Android 10 and later, together with outputStream, which the PDF writer writes to
     * and openReport closes.
     */
    Uri outputUri;
    OutputStream outputStream;

    // Android 10+ writes through MediaStore; older versions write straight to the public Downloads folder.
    private void prepareOutputFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // For tag 12 the name is Pig_12_ followed by the timestamp text and .pdf; the older
            // path below uses the same pattern.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Pig_" + pigTag + "_" + Utils2.buildTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // Places the entry in a Piggery_Manager folder under Downloads.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS
                    + File.separator + "Piggery_Manager");
            // insert may return null; requireNonNull then throws a NullPointerException, which is
            // not caught here; createDocument logs it and leaves the document unopened.
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                // A failure only prints the trace and leaves outputStream unset for
                // createDocument.
                e.printStackTrace();
            }
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            // mkdir creates just this one level and its result is not checked; if the folder can't
            // be made, the FileOutputStream in createDocument fails and is logged there.
            if (!folder.exists()) folder.mkdir();
            outputFile = new File(folder,
                    "Pig_" + pigTag + "_" + Utils2.buildTimestampName() + ".pdf");
        }
    }

    /**
     * Positive-button handler; cancel closes the dialog, and setCancelable(true) also lets the
     * back button close it.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs from the dialog's show listener because getButton only returns the buttons once the
     * dialog has been shown. It colours the positive button and gives it 20-pixel side margins.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialog) {
        int bgColor = activity.getResources().getColor(R.color.theme_primary);
        int textColor = activity.getResources().getColor(R.color.bpWhite);
        int horizontalMargin = 20;

        Button button = (((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        button.setBackgroundColor(bgColor);
        button.setTextColor(textColor);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        button.setLayoutParams(layoutParams);
    }

    /**
     * Fallback from openReport when no installed app can view a PDF; it tells the user the report
     * was generated.
     */
    private void showReportDialog(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getString(R.string.title_report_generated));
        alertDialogBuilder.setMessage(Utils2.fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton(R.string.okay, (dialog, which) ->
                        dismissDialog(dialog, which));

        AlertDialog dialog = alertDialogBuilder.create();

        dialog.setOnShowListener(d -> styleDialogButton(activity, d));
        dialog.show();
    }

    /**
     * Only sets up fonts and keeps the context; no file or document exists until createDocument.
     * Body and label fonts are both 15-point bold Times, and the date font is 20-point bold red.
     */
    public PdfReportBuilder(Context context) {
        this.headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 17F, Font.BOLD);
        this.labelFont = new Font(Font.FontFamily.TIMES_ROMAN, 15F, Font.BOLD);
        this.bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15F, Font.BOLD);
        this.smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 14F, Font.BOLD);
        this.dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20F, Font.BOLD, BaseColor.RED);
        this.context = context;
    }

    /**
     * Starts a new centred body-text paragraph with 5 points of space above and below and writes
     * it at once; it also becomes the target of addElement.
     */
    public void addParagraph(String para) {
        try {
            currentContainer = new Paragraph(para, bodyFont);
            currentContainer.setSpacingAfter(5F);
            currentContainer.setSpacingBefore(5F);
            currentContainer.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(currentContainer);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Centres the given paragraph and nests it in currentContainer. Unlike the other add methods
     * it catches nothing, so it throws if no container has been set yet.
     */
    public void addElement(Paragraph p) {
        p.setAlignment(Paragraph.ALIGN_CENTER);
        currentContainer.add(p);
    }

    /**
     * Centres a caller-built image and adds it at its own size.
     */
    public void addImage(Image image) {
        try {
            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addLogo() {
        try {
            // Loaded up front, but only used when no farm logo is available.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            // A null result means the farm has no logo set; the bundled logo is then used unscaled
            // and a prompt paragraph follows it.
            Bitmap bitmap = Utils2.loadLogoBitmap(context);

            Image image;
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());

                float w = 110;
                // With a ratio of image.getWidth() to image.getHeight() of 2, h is 110 / 2 = 55.
                float h = w / (image.getWidth() / image.getHeight());
                // scaleToFit keeps the aspect ratio, and h was derived from that ratio, so the
                // logo ends up 110 points wide.
                image.scaleToFit(w, h);
            } else {
                Bitmap defaultLogo = bitmapDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                defaultLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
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
     * Sets the PDF's title, subject and author entries; unlike the add methods it does not catch
     * exceptions, so it needs a created document.
     */
    public void setMetadata(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    /**
     * Adds the bundled no-internet picture scaled to 200 points wide: a 400 by 100 image has a
     * ratio of 4, giving h = 50 and a 200 by 50 box.
     */
    public void addNoInternetImage() {
        try {
            BitmapDrawable d = (BitmapDrawable) context.getResources().getDrawable(R.drawable.no_internet);
            Bitmap bitmap = d.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            float w = 200;
            float h = w / (image.getWidth() / image.getHeight()); //Maintain aspect ratio
            image.scaleToFit(w, h);
            image.setAlignment(Image.ALIGN_CENTER);
            document.add(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Like addParagraph, but in the 17-point heading font and left-aligned; it too replaces
     * currentContainer.
     */
    public void addHeading(String title) {
        try {
            currentContainer = new Paragraph(title, headingFont);
            currentContainer.setSpacingAfter(5F);
            currentContainer.setSpacingBefore(5F);
            currentContainer.setAlignment(Paragraph.ALIGN_LEFT);
            document.add(currentContainer);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Draws the text straight onto the current page rather than through the document flow, centred
     * on x = 110 at y = 30 points from the page's lower-left corner with no rotation. It needs
     * pdfWriter from createDocument and does not move the flowing content.
     */
    public void addWebsiteLink() {
        try {
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("www.farmsoft.example"), 110, 30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Groups the farm name, subtitle and a red Date: line into one container, then leaves 30
     * points below it before the next content.
     */
    public void addTitle(String farmName, String subTitle, String date) {
        try {
            currentContainer = new Paragraph();
            addElement(new Paragraph(farmName, headingFont));
            addElement(new Paragraph(subTitle, labelFont));
            addElement(new Paragraph("Date: " + date, dateFont));
            currentContainer.setSpacingAfter(30F);
            document.add(currentContainer);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Launches a viewer for the report; createDocument must have run to set outputFile or
     * outputUri, and if neither is set nothing happens.
     */
    public void openReport(Activity activity) {
        if (outputFile != null) {
            // If the FileOutputStream in createDocument failed, no file exists and a warning toast
            // is shown instead.
            if (outputFile.exists()) {
                // A raw file path can't be shared with the viewer, so FileProvider builds a
                // content URI; its authority, the package name plus .provider, must match the
                // app's declared provider.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the viewer read the URI without holding storage permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showReportDialog(activity);
                }
            } else Utils2.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        } else if (outputUri!= null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "application/pdf");
            try {
                activity.startActivity(intent);
                // The stream is closed whether or not a viewer was found; the viewer reads through
                // the URI, not through this stream.
                try {
                    outputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                showReportDialog(activity);
                try {
                    outputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * Completes the PDF; call it after the last add method and before openReport, so that the
     * viewer gets a finished file.
     */
    public void close() {
        document.close();
    }

    /**
     * Builds the offspring table from a cursor whose columns include tag_no, name, gender, stage
     * and dob; the finally block closes the cursor even on failure.
     */
    public void addCursorTable(String[] headers, Cursor cursor) {
        try {
            currentContainer = new Paragraph();
            currentContainer.setFont(bodyFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20F);

            PdfPCell cell = new PdfPCell(new Phrase("Pig's Offspring", labelFont));
            // The title row spans five columns, matching the five fields built per row and the 3 +
            // 2 spans of the total row.
            cell.setColspan(5);
            cell.setFixedHeight(30);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setPadding(4);
            table.addCell(cell);

            for (int i = 0; i < headers.length; i++) {
                PdfPCell h = new PdfPCell(new Phrase(headers[i], labelFont));
                h.setPadding(4);
                h.setBackgroundColor(BaseColor.GREEN);
                h.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(h);
            }

            // Counted before iterating; moveToNext starts from the cursor's current position, so a
            // fresh cursor yields every row.
            int recordCount = cursor.getCount();
            while (cursor.moveToNext()) {
                String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                // Any gender other than MALE, null included, prints as Female. headers must have
                // no more than five entries, since each one indexes into this array; a longer
                // array throws, and the exception is logged and the table is dropped.
                String[] fields = {
                        cursor.getString(cursor.getColumnIndexOrThrow("tag_no")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        "MALE".equals(gender) ? "Male" : "Female",
                        cursor.getString(cursor.getColumnIndexOrThrow("stage")),
                        Utils2.formatDateShort(cursor.getString(cursor.getColumnIndexOrThrow("dob"))),
                };

                for (int i = 0; i < headers.length; i++) {
                    PdfPCell c = new PdfPCell(new Phrase(fields[i]));
                    c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    c.setPadding(4);
                    table.addCell(c);
                }
            }

            // The total row appears only for two or more rows: three offspring give Total across
            // three columns and 3 across the last two.
            if (recordCount > 1) {
                PdfPCell a = new PdfPCell(new Phrase("Total", labelFont));
                a.setColspan(3);
                a.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                a.setBackgroundColor(BaseColor.LIGHT_GRAY);
                a.setPadding(4);
                table.addCell(a);

                PdfPCell c = new PdfPCell(new Phrase(recordCount + "", labelFont));
                c.setColspan(2);
                c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                c.setBackgroundColor(BaseColor.LIGHT_GRAY);
                c.setPadding(4);
                table.addCell(c);
            }
            // Asks iText to start the table on a new page rather than split it, when it fits on
            // one page.
            table.setKeepTogether(true);
            currentContainer.add(table);
            document.add(currentContainer);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        } finally {
            // Runs whether or not the table was added to the document.
            Utils2.closeCursor(cursor);
        }
    }

    /**
     * Builds a two-column key/value table with no title or total row, one row per entry in the
     * map's own iteration order. A headers array longer than two indexes past fields, which throws
     * and drops the table.
     */
    public void addMapTable(String[] headers, Map<String, String> map) {
        try {
            currentContainer = new Paragraph();
            currentContainer.setFont(bodyFont);
            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20F);

            for (int i = 0; i < headers.length; i++) {
                PdfPCell h = new PdfPCell(new Phrase(headers[i], labelFont));
                h.setPadding(4);
                h.setBackgroundColor(BaseColor.GREEN);
                h.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                table.addCell(h);
            }

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String[] fields = {
                        entry.getKey(),
                        entry.getValue(),
                };

                for (int i = 0; i < headers.length; i++) {
                    PdfPCell c = new PdfPCell(new Phrase(fields[i]));
                    c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    c.setPadding(4);
                    table.addCell(c);
                }
            }
            currentContainer.add(table);
            document.add(currentContainer);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Writes one two-column table per map. Its header shows the map's event-type value beside an
     * empty cell, and every entry, the event type included, becomes a row. A failure in one map
     * stops the loop, but tables already added stay in the document.
     */
    public void addListTables(List<Map<String, String>> list) {
        try {
            for (Map<String, String> map : list) {
                String[] headers = {
                        map.get(context.getString(R.string.label_event_type)),
                        "",
                };
                currentContainer = new Paragraph();
                currentContainer.setFont(bodyFont);
                PdfPTable table = new PdfPTable(2);
                table.setWidthPercentage(100);
                table.setSpacingBefore(20F);

                for (int i = 0; i < 2; i++) {
                    PdfPCell h = new PdfPCell(new Phrase(headers[i], labelFont));
                    h.setPadding(4);
                    h.setBackgroundColor(BaseColor.GREEN);
                    h.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                    table.addCell(h);
                }

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String[] fields = {
                            entry.getKey(),
                            entry.getValue(),
                    };

                    for (int i = 0; i < 2; i++) {
                        PdfPCell c = new PdfPCell(new Phrase(fields[i]));
                        c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                        c.setPadding(4);
                        table.addCell(c);
                    }
                }
                table.setKeepTogether(true);
                currentContainer.add(table);
                document.add(currentContainer);
            }
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Must run once before any add method; it chooses the output target, attaches the writer and
     * opens the document.
     */
    public void createDocument() {
        try {
            document = new Document(PageSize.A4);
            // Its exceptions are logged below and leave the document unopened; it must come before
            // the writer, which uses outputStream or outputFile.
            prepareOutputFile();
            PdfDocumentInfo documentInfo = new PdfDocumentInfo();

            // The version check matches the one in prepareOutputFile, so each branch uses the
            // target that method set up.
            pdfWriter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PdfWriter.getInstance(document, outputStream)
                    : PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            // Registered before open so that the handler sees every page from the first.
            pdfWriter.setPageEvent(documentInfo);
            document.open();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    public void setPigTag(String pigTag) {
        this.pigTag = pigTag;
    }
}
