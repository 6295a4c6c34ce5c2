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

import app.model.PigModel;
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
    private p_2 titleFont = new p_2(p_2.b_2.TIMES_ROMAN, 17, 1);
    private p_2 textFont = new p_2(p_2.b_2.TIMES_ROMAN, 15, 1);
    private p_2 paragraphFont = new p_2(p_2.b_2.TIMES_ROMAN, 15, 1);
    private p_2 noteFont = new p_2(p_2.b_2.TIMES_ROMAN, 14, 1);
    private p_2 dateFont = new p_2(p_2.b_2.TIMES_ROMAN, 20, 1, e_2.g);
    private p_2 alertFont = new p_2(p_2.b_2.TIMES_ROMAN, 15, 1, e_2.g);

    private k_2 document;
    private File pdfFile;
    private Context context;
    q3_2 pdfWriter;

    private i0_2 currentElement;
    private String reportName;
    PigAdapter pigAdapter;
    EventAdapter eventAdapter;
    OutputStream outputStream;
    Uri outputUri;

    public PdfReportBuilder2(Context context){
        pigAdapter = PigAdapter.getInstance();
        eventAdapter = EventAdapter.getInstance();
        this.context = context;
    }
    /**
     * Returns "-" when there is no earlier weighing. Otherwise it returns the weight change per
     * day, e.g. 40 to 52 over 6 days gives formatNumber(2.0). A loss gives a negative value, which
     * the growth tables print in alertFont.
     */
    private String averageDailyGain(String lastWeighingDate, String date, float lastWeight, float weight) {
        if(!isBlank(lastWeighingDate)){
            long daysPassed = daysBetween(lastWeighingDate, date);
            // Weighings on the same day, or dates out of order, count as one day so the division
            // never uses zero or a negative divisor.
            if(daysPassed <= 0) daysPassed = 1;
            return formatNumber((weight - lastWeight) / daysPassed);
        }
        return "-";
    }

    /**
     * On Q and later the file goes through MediaStore Downloads and pdfFile stays null. Earlier
     * versions set pdfFile instead. openReport relies on this to pick its branch.
     */
    private void prepareOutputFile(){
        File currDir;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ContentResolver resolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            // A blank or null reportName leaves an empty segment, e.g.
            // "Weight_Report__<timestamp>.pdf".
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "Weight_Report_"+(isBlank(reportName) ? "":reportName)+"_"+buildTimestampName()+".pdf");
            cv.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
            cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+File.separator+"Piggery_Manager");
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
            outputUri = uri;
            // If insert returned null, requireNonNull throws NullPointerException. This catch does
            // not handle it, so it reaches the caller of generatePdf.
            try {
                // The stream stays open here. openReport closes it after handing the Uri to a
                // viewer.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        else{
            currDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "Piggery_Manager");
            if (!currDir.exists()) {
                // mkdir creates only the last folder, so the public Downloads directory must
                // already exist.
                currDir.mkdir();
            }
            pdfFile = new File(currDir, "Weight_Report_"+reportName+"_"+ buildTimestampName()+".pdf");
        }
    }

    /**
     * Use after the document has been written. The branch depends on which output
     * prepareOutputFile set up.
     */
    public void openReport(Activity activity){
        if(pdfFile != null){
            if(pdfFile.exists()){
                // The authority must match the FileProvider declared for this package with the
                // ".provider" suffix, or getUriForFile throws IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +".provider", pdfFile);

                Intent in = new Intent(Intent.ACTION_VIEW);
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                in.setDataAndType(fileUri, "application/pdf");

                try {
                    activity.startActivity(in);

                } catch (ActivityNotFoundException e) {
                    // With no PDF viewer installed, the user gets a dialog instead of a crash.
                    showReportGeneratedDialog(activity);
                }
            }
            else showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        }
        else if(outputUri != null){
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            in.setDataAndType(outputUri, "application/pdf");

            try {
                activity.startActivity(in);
                // The MediaStore stream is closed whether or not a viewer was found.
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
     * Call setReportName first, since the file name is fixed here. Call this before any add method
     * or setDocumentInfo, because they all use document.
     */
    public void generatePdf() {
        prepareOutputFile();

        try {
            document = new k_2(h0_2.k);
            PdfDocumentInfo pdfCreator = new PdfDocumentInfo();
            // Must pick the same SDK branch as prepareOutputFile. Only that branch's output,
            // outputStream or pdfFile, is set.
            pdfWriter = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                    q3_2.h0(document, outputStream) :
                    q3_2.h0(document, new FileOutputStream(pdfFile));
            pdfWriter.K0(pdfCreator);
            document.a();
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
        // getButton returns a button only once the dialog is shown, so this runs from the show
        // listener.
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        button.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,0,20,0);
        button.setLayoutParams(params);
    }

    private void showReportGeneratedDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        builder.setMessage(fromHtmlCompat(activity.getString(R.string.message_report_generated)));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay, (dialog, id) -> dismissDialog(dialog, id));
        Dialog dialog = builder.create();

        dialog.setOnShowListener(dialog1 -> styleDialogButton(activity, dialog1));
        dialog.show();
    }
    /**
     * Replaces currentElement, so later addElement calls append to this paragraph.
     */
    public void addParagraph(String text) {
        try {
            currentElement = new i0_2(text, paragraphFont);
            currentElement.A0(5f);
            currentElement.B0(5f);
            currentElement.u0(1);
            document.d(currentElement);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Requires currentElement to be set by an earlier paragraph, title or table call.
     */
    public void addElement(i0_2 element){
        element.u0(1);
        currentElement.add(element);
    }

    public void addImage(s_2 image){
        try {
            image.g1(1);
            document.d(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addLogo(){
        s_2 image;

        try {
            // The bundled logo is loaded up front as the fallback. A non-bitmap drawable makes the
            // cast throw, which is logged below.
            BitmapDrawable logo = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.ic_logo_report);
            Bitmap bitmap = loadLogoBitmap(context);
            if(bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = s_2.v0(stream.toByteArray());
                // Only a custom logo is resized: 110 divided by E()/s(), e.g. a ratio of 2 gives
                // 55. The bundled logo keeps its own size.
                image.c1(110f, 110f/(image.E()/image.s()));
            }
            else{
                Bitmap defaultLogo = ((BitmapDrawable)logo).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                defaultLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = s_2.v0(stream.toByteArray());
            }
            image.g1(1);
            document.d(image);
            // The hint is placed after the default logo and never appears when a custom logo
            // exists.
            if(bitmap == null) addParagraph("Set farm's logo under app settings!");
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void setDocumentInfo(String title, String subject, String author){
        document.k(title);
        document.j(subject);
        document.f(author);
    }

    public void addNoInternetImage(){
        s_2 image;
        try {
            BitmapDrawable noInternet = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.no_internet);
            Bitmap bitmapNoInternet = noInternet.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapNoInternet.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = s_2.v0(stream.toByteArray());
            // Same scaling as the custom logo, at 200. A ratio of 4 gives 50.
            image.c1(200f, 200f/(image.E()/image.s()));
            image.g1(1);
            document.d(image);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addLeftParagraph(String text) {
        try {
            currentElement = new i0_2(text, paragraphFont);
            currentElement.A0(5f);
            currentElement.B0(5f);
            currentElement.u0(0);
            document.d(currentElement);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addFooter(){
        try {
            // centered footer text at a fixed position near the page bottom
            l_2.W(pdfWriter.a0(), 1,
                    new j0_2("www.vendor.example"),
                    110,
                    30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }


    public void addTitle(String title, String subtitle, String date) {
        try {
            // A fresh container is needed before addElement, which appends into currentElement.
            currentElement = new i0_2();
            addElement(new i0_2(title, titleFont));
            addElement(new i0_2(subtitle, textFont));
            addElement(new i0_2("Date: " + date, dateFont));
            currentElement.A0(30f);
            document.d(currentElement);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    public void closeDocument(){
        document.close();
    }

    /**
     * header must have exactly four entries, matching columnWidths and arr. A longer header throws
     * inside the row loop, and that exception is only logged.
     */
    public void addNoWeighedEventsTable(String[] header, Cursor cursor) {
        try {
            float[] columnWidths = {15, 25, 10, 10};
            currentElement = new i0_2();
            currentElement.g0(paragraphFont);
            n2 table = new n2(header.length);
            table.y0(100);
            table.z0(columnWidths);
            table.v0(20f);


            j2_2 titleCellWeighed = new j2_2(new j0_2(context.getString(R.string.cattle_with_no_weighed_events_in_this_period), titleFont));
            titleCellWeighed.C0(4);
            titleCellWeighed.E0(30);
            titleCellWeighed.F0(0);
            titleCellWeighed.H0(4);
            table.a(titleCellWeighed);

            //Fill table header cells.
            for (int i = 0; i < header.length; i++) {
                j2_2 cell = new j2_2(new j0_2(header[i], textFont));
                cell.H0(4);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
            }

            // The count is taken before iterating, so the total reflects every row of the cursor.
            int count = cursor.getCount();
            while (cursor.moveToNext()) {
                String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                String[] arr = {
                        cursor.getString(cursor.getColumnIndexOrThrow("tag_no")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        "MALE".equals(gender) ? "Male" : "Female",
                        cursor.getString(cursor.getColumnIndexOrThrow("stage"))
                };

                for (int i = 0; i < header.length; i++) {
                    j2_2 cell = new j2_2(new j0_2(arr[i]));
                    cell.F0(0);
                    cell.H0(4);
                    table.a(cell);
                }
            }
            // The total row is only added for two or more rows.
            if(count > 1) {
                j2_2 cell = new j2_2(new j0_2("Total", textFont));
                cell.C0(3);
                cell.F0(0);
                cell.S(e_2.c);
                cell.H0(4);
                table.a(cell);

                cell = new j2_2(new j0_2(count +"", textFont));
                cell.C0(1);
                cell.F0(0);
                cell.S(e_2.c);
                cell.H0(4);
                table.a(cell);
            }


            table.q0(true);
            currentElement.add(table);
            document.d(currentElement);
            // The cursor is closed here only when the table was built without an exception.
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Rows must arrive oldest first. Gain, days and average are each taken against the row before.
     */
    public void addGrowthTable(String[] header, Cursor cursor, PigModel pig) {
        try {
            // Six widths: header and arr must both have six entries.
            float[] columnWidths = {12, 23, 8, 8, 10, 10};
            currentElement = new i0_2();
            currentElement.g0(paragraphFont);
            n2 table = new n2(header.length);
            table.y0(100);
            table.v0(20f);
            table.z0(columnWidths);

            j2_2 titleCell = new j2_2(new j0_2("Growth Table", titleFont));
            titleCell.C0(6);
            titleCell.E0(30);
            titleCell.F0(0);
            titleCell.H0(4);
            table.a(titleCell);

            //Fill table header cells.
            for (int i = 0; i < header.length; i++) {
                j2_2 cell = new j2_2(new j0_2(header[i], textFont));
                cell.H0(4);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
            }
            // sentinel meaning "no previous weighing yet"
            float lastWeight = -10000000;
            String lastWeighingDate = "";
            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weighed_result"));
                String age = describeAgeBetween(pig.getDob(), date);
                String avgDailyGain = averageDailyGain(lastWeighingDate, date, lastWeight, weight);
                String[] arr = {
                        formatDateShort(cursor.getString(cursor.getColumnIndexOrThrow("date"))),
                        age,
                        formatNumber(weight)+"",
                        lastWeight == -10000000 ? "-" : (weight - lastWeight)+"",
                        isBlank(lastWeighingDate) ? "-" : daysBetween(lastWeighingDate, date)+"",
                        avgDailyGain
                };

                for (int i = 0; i < header.length; i++) {
                    j2_2 cell;
                    // Column 5 is Avg Daily Gain. The first row's "-" placeholder also contains a
                    // minus sign, so it is printed in alertFont too.
                    if(i == 5){
                        if(avgDailyGain.contains("-")){
                            cell = new j2_2(new j0_2(arr[i], alertFont));
                        }
                        else{
                            cell = new j2_2(new j0_2(arr[i]));
                        }
                    }
                    else{
                        cell = new j2_2(new j0_2(arr[i]));
                    }

                    cell.F0(0);
                    cell.H0(4);
                    table.a(cell);
                }
                lastWeight = weight;
                lastWeighingDate = date;
            }

            table.q0(true);
            currentElement.add(table);
            document.d(currentElement);
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Builds the same growth table as addGrowthTable, but loads the pig and its weighings itself
     * for the given date range.
     */
    public void addPigGrowthTable(String pigId, String sinceDate, String uptoDate) {
        try {
            float[] columnWidths = {12, 23, 8, 8, 10, 10};
            String[] header = {"Date", "Age", "Result", "Gain", "Days Passed", "Avg Daily Gain"};
            // sentinel meaning "no previous weighing yet"
            float lastWeight = -10000000;

            // An empty left-aligned paragraph is added before the table.
            addLeftParagraph("");
            currentElement = new i0_2();
            currentElement.g0(paragraphFont);
            n2 table = new n2(6);
            table.y0(100);
            table.v0(20f);
            table.z0(columnWidths);

            // pigCursor stays open through the loop because each row reads "dob" from it. It is
            // closed after the table.
            Cursor pigCursor = pigAdapter.getPig(pigId);
            j2_2 cell0 = new j2_2(new j0_2("Pig:", textFont));
            cell0.C0(1);
            cell0.S(e_2.k);
            cell0.E0(30);
            cell0.F0(0);
            cell0.H0(4);
            table.a(cell0);
            j2_2 cell1 = new j2_2(new j0_2(formatWithDetail(
                    pigCursor.getString(pigCursor.getColumnIndexOrThrow("tag_no")),
                    pigCursor.getString(pigCursor.getColumnIndexOrThrow("name"))
            ),
                    textFont));
            cell1.C0(5);
            cell1.E0(30);
            cell1.F0(0);
            cell1.H0(4);
            table.a(cell1);

            //Fill table header cells.
            for (int i = 0; i < 6; i++) {
                j2_2 cell = new j2_2(new j0_2(header[i], textFont));
                cell.H0(4);
                cell.F0(0);
                table.a(cell);
            }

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
                        lastWeight == -10000000 ? "-" : (weight - lastWeight)+"",
                        isBlank(lastWeighingDate) ? "-" : daysBetween(lastWeighingDate, date)+"",
                        avgDailyGain
                };

                for (int i = 0; i < 6; i++) {
                    j2_2 cell;
                    if(i == 5){
                        if(avgDailyGain.contains("-")){
                            cell = new j2_2(new j0_2(arr[i], alertFont));
                        }
                        else{
                            cell = new j2_2(new j0_2(arr[i]));
                        }
                    }
                    else{
                        cell = new j2_2(new j0_2(arr[i]));
                    }

                    cell.F0(0);
                    cell.H0(4);
                    table.a(cell);
                }
                lastWeighingDate = date;
                lastWeight = weight;
            }

            table.q0(true);
            currentElement.add(table);
            document.d(currentElement);
            closeCursor(pigCursor);
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Only takes effect if called before generatePdf.
     */
    public void setReportName(String reportName){
        this.reportName = reportName;
    }
}
