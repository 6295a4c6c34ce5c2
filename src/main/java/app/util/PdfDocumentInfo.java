package app.util;

import com.itextpdf.text.pdf.PdfPageEventHelper;

/**
 * The page event every PDF report builder registers on its PdfWriter. The builders draw their
 * own title, logo and footer, so it keeps iText's default page handling.
 */
public class PdfDocumentInfo extends PdfPageEventHelper {
}
