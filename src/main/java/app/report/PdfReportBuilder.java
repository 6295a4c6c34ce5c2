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

/**
 * Call setPigTag, then createDocument, before any add method, since those set the file name and
 * the document. Most add methods log and swallow their own exceptions, so a failing step leaves
 * that part out of the report instead of stopping it.
 */
public class PdfReportBuilder {
    private i0_2 currentContainer;
    private final Context context;
    private k_2 document;
    private p_2 headingFont;
    private p_2 labelFont;
    private p_2 bodyFont;
    private p_2 smallFont;
    private p_2 dateFont;
    /**
     * Goes into the file name; if it is never set, string concatenation puts "null" there.
     */
    private String pigTag;

    private File outputFile;
    /**
     * On Android 10+ only outputUri and outputStream are set, below it only outputFile; openReport
     * picks its branch by which one is non-null.
     */
    q3_2 pdfWriter;
    Uri outputUri;
    OutputStream outputStream;

    // Android 10+ writes through MediaStore; older versions write straight to the public Downloads folder.
    private void prepareOutputFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Pig_" + pigTag + "_" + Utils2.buildTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS
                    + File.separator + "Piggery_Manager");
            // insert may return null; requireNonNull then throws a NullPointerException, which is
            // not caught here and reaches the caller of createDocument.
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                // If the stream cannot be opened, outputStream stays null.
                e.printStackTrace();
            }
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            // mkdir creates only the last folder, so the Downloads folder must already exist.
            if (!folder.exists()) folder.mkdir();
            outputFile = new File(folder,
                    "Pig_" + pigTag + "_" + Utils2.buildTimestampName() + ".pdf");
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void styleDialogButton(Activity activity, DialogInterface dialog) {
        int bgColor = activity.getResources().getColor(R.color.theme_primary);
        int textColor = activity.getResources().getColor(R.color.bpWhite);
        int horizontalMargin = 20;

        // This runs in the on-show listener because getButton returns null until the dialog has
        // been shown.
        Button button = (((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        button.setBackgroundColor(bgColor);
        button.setTextColor(textColor);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 20 on the left and right, none above or below.
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        button.setLayoutParams(layoutParams);
    }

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

    public PdfReportBuilder(Context context) {
        this.headingFont = new p_2(p_2.b_2.TIMES_ROMAN, 17F, 1);
        this.labelFont = new p_2(p_2.b_2.TIMES_ROMAN, 15F, 1);
        this.bodyFont = new p_2(p_2.b_2.TIMES_ROMAN, 15F, 1);
        this.smallFont = new p_2(p_2.b_2.TIMES_ROMAN, 14F, 1);
        this.dateFont = new p_2(p_2.b_2.TIMES_ROMAN, 20F, 1, e_2.g);
        this.context = context;
    }

    public void addParagraph(String para) {
        try {
            // Replaces currentContainer, so later addElement calls append to this paragraph.
            currentContainer = new i0_2(para, bodyFont);
            currentContainer.A0(5F);
            currentContainer.B0(5F);
            currentContainer.u0(1);
            document.d(currentContainer);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * currentContainer must already be set by an earlier add method; otherwise this throws, and
     * nothing here catches it.
     */
    public void addElement(i0_2 p) {
        p.u0(1);
        currentContainer.add(p);
    }

    public void addImage(s_2 image) {
        try {
            image.g1(1);
            document.d(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addLogo() {
        try {
            // The bundled logo is fetched even when a custom one exists; if the resource is not a
            // BitmapDrawable, the cast fails and the exception is logged below.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo_report);
            Bitmap bitmap = Utils2.loadLogoBitmap(context);

            s_2 image;
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = s_2.v0(stream.toByteArray());

                float w = 110;
                // With a ratio of image.E() to image.s() of 2, h is 110 / 2 = 55.
                float h = w / (image.E() / image.s());
                image.c1(w, h);
            } else {
                // The bundled logo is added at its own size, unlike the custom one.
                Bitmap bitmap2 = bitmapDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap2.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = s_2.v0(stream.toByteArray());
            }

            image.g1(1);
            document.d(image);

            // The hint is placed after the logo, only when no custom logo was found.
            if (bitmap == null) addParagraph("Set farm's logo under app settings!");
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void setMetadata(String title, String subject, String date) {
        // Requires a document from createDocument; with none, this throws and is not caught here.
        document.k(title);
        document.j(subject);
        document.f(date);
    }

    public void addNoInternetImage() {
        try {
            BitmapDrawable d = (BitmapDrawable) context.getResources().getDrawable(R.drawable.no_internet);
            Bitmap bitmap = d.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            s_2 image = s_2.v0(stream.toByteArray());
            float w = 200;
            // With a ratio of 4/3, h is 200 / (4/3) = 150.
            float h = w / (image.E() / image.s()); //Maintain aspect ratio
            image.c1(w, h);
            image.g1(1);
            document.d(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addHeading(String title) {
        try {
            currentContainer = new i0_2(title, headingFont);
            currentContainer.A0(5F);
            currentContainer.B0(5F);
            currentContainer.u0(0);
            document.d(currentContainer);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addWebsiteLink() {
        try {
            // Needs the writer from createDocument; without it the exception is logged and no link
            // is added.
            l_2.W(pdfWriter.a0(), 1,
                    new j0_2("www.farmsoft.example"), 110, 30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addTitle(String farmName, String subTitle, String date) {
        try {
            // Must come before the addElement calls, which append to currentContainer.
            currentContainer = new i0_2();
            addElement(new i0_2(farmName, headingFont));
            addElement(new i0_2(subTitle, labelFont));
            addElement(new i0_2("Date: " + date, dateFont));
            currentContainer.A0(30F);
            document.d(currentContainer);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    public void openReport(Activity activity) {
        if (outputFile != null) {
            if (outputFile.exists()) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the viewer app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can show a PDF.
                    showReportDialog(activity);
                }
            } else Utils2.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        } else if (outputUri!= null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "application/pdf");
            try {
                activity.startActivity(intent);
                try {
                    // The stream is closed whether or not a viewer opened.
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

    public void close() {
        document.close();
    }

    public void addCursorTable(String[] headers, Cursor cursor) {
        try {
            currentContainer = new i0_2();
            currentContainer.g0(bodyFont);
            n2 table = new n2(headers.length);
            table.y0(100);
            table.v0(20F);

            // A title cell is added ahead of the header row.
            j2_2 cell = new j2_2(new j0_2("Pig's Offspring", labelFont));
            cell.C0(5);
            cell.E0(30);
            cell.F0(0);
            cell.H0(4);
            table.a(cell);

            for (int i = 0; i < headers.length; i++) {
                j2_2 h = new j2_2(new j0_2(headers[i], labelFont));
                h.H0(4);
                h.S(e_2.k);
                h.F0(0);
                table.a(h);
            }

            // moveToNext continues from the cursor's current position, so a cursor already moved
            // lists fewer rows than recordCount.
            int recordCount = cursor.getCount();
            while (cursor.moveToNext()) {
                String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                // Five fields per row, so headers may have at most five entries; more throws, is
                // logged, and the whole table is dropped. Any gender other than "MALE", null
                // included, shows as "Female".
                String[] fields = {
                        cursor.getString(cursor.getColumnIndexOrThrow("tag_no")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        "MALE".equals(gender) ? "Male" : "Female",
                        cursor.getString(cursor.getColumnIndexOrThrow("stage")),
                        Utils2.formatDateShort(cursor.getString(cursor.getColumnIndexOrThrow("dob"))),
                };

                for (int i = 0; i < headers.length; i++) {
                    j2_2 c = new j2_2(new j0_2(fields[i]));
                    c.F0(0);
                    c.H0(4);
                    table.a(c);
                }
            }

            // The total row appears only with two or more records.
            if (recordCount > 1) {
                j2_2 a = new j2_2(new j0_2("Total", labelFont));
                a.C0(3);
                a.F0(0);
                a.S(e_2.c);
                a.H0(4);
                table.a(a);

                j2_2 c = new j2_2(new j0_2(recordCount + "", labelFont));
                c.C0(2);
                c.F0(0);
                c.S(e_2.c);
                c.H0(4);
                table.a(c);
            }
            table.q0(true);
            currentContainer.add(table);
            document.d(currentContainer);

            // Reached only after the table was added to the document.
            Utils2.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void addMapTable(String[] headers, Map<String, String> map) {
        try {
            currentContainer = new i0_2();
            currentContainer.g0(bodyFont);
            n2 table = new n2(headers.length);
            table.y0(100);
            table.v0(20F);

            for (int i = 0; i < headers.length; i++) {
                j2_2 h = new j2_2(new j0_2(headers[i], labelFont));
                h.H0(4);
                h.S(e_2.k);
                h.F0(0);
                table.a(h);
            }

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String[] fields = {
                        entry.getKey(),
                        entry.getValue(),
                };

                // Each row holds key and value, so headers may have at most two entries.
                for (int i = 0; i < headers.length; i++) {
                    j2_2 c = new j2_2(new j0_2(fields[i]));
                    c.F0(0);
                    c.H0(4);
                    table.a(c);
                }
            }
            currentContainer.add(table);
            document.d(currentContainer);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Each map becomes its own two-column table; an exception stops all remaining maps.
     */
    public void addListTables(List<Map<String, String>> list) {
        try {
            for (Map<String, String> map : list) {
                // The header is the value stored under the localized event type label; that entry
                // is listed again among the rows.
                String[] headers = {
                        map.get(context.getString(R.string.label_event_type)),
                        "",
                };
                currentContainer = new i0_2();
                currentContainer.g0(bodyFont);
                n2 table = new n2(2);
                table.y0(100);
                table.v0(20F);

                for (int i = 0; i < 2; i++) {
                    j2_2 h = new j2_2(new j0_2(headers[i], labelFont));
                    h.H0(4);
                    h.S(e_2.k);
                    h.F0(0);
                    table.a(h);
                }

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String[] fields = {
                            entry.getKey(),
                            entry.getValue(),
                    };

                    for (int i = 0; i < 2; i++) {
                        j2_2 c = new j2_2(new j0_2(fields[i]));
                        c.F0(0);
                        c.H0(4);
                        table.a(c);
                    }
                }
                table.q0(true);
                currentContainer.add(table);
                document.d(currentContainer);
            }
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void createDocument() {
        // Runs outside the try, so its exceptions reach the caller; it must come first because the
        // writer uses outputStream or outputFile.
        prepareOutputFile();
        try {
            document = new k_2(h0_2.k);
            PdfDocumentInfo documentInfo = new PdfDocumentInfo();

            // Below Android 10 the FileOutputStream creates the file itself.
            pdfWriter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? q3_2.h0(document, outputStream)
                    : q3_2.h0(document, new FileOutputStream(outputFile));
            pdfWriter.K0(documentInfo);
            document.a();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    public void setPigTag(String pigTag) {
        this.pigTag = pigTag;
    }
}
