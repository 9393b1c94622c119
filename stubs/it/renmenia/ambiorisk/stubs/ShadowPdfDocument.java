/*
 * Stand-in for the host's native PDF writer, which Robolectric lacks: Robolectric implements
 * none of android.graphics.pdf.PdfDocument's natives, so startPage() would throw "document is
 * closed!". This shadow records the text drawn on each page, and writeTo() writes a small real
 * PDF of it (one Helvetica text line per text drawn, at its position) that pdftotext can read.
 * Bitmaps, lines and other shapes are not written. Registered for every test in
 * src/test/resources/robolectric.properties.
 */
package it.renmenia.ambiorisk.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  private static final Charset CP1252 = Charset.forName("windows-1252");

  @RealObject private PdfDocument realDocument;
  // Per-document state (one shadow per PdfDocument): the canvas of the page being drawn, and
  // for each finished page its MediaBox and PDF content stream.
  private PageCanvas current;
  private final List<String[]> pages = new ArrayList<>();

  @Implementation
  protected long nativeCreateDocument() {
    return 1L; // any non-zero handle: PdfDocument only checks it against 0
  }

  @Implementation
  protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
    // A canvas handle that the graphics shadows know, for the PdfCanvas of the real startPage().
    return ReflectionHelpers.callStaticMethod(
        Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
  }

  // Runs the real startPage(), then swaps the page's canvas for a PageCanvas: LEGACY graphics
  // records drawText() coordinates without the canvas translation, so StaticLayouts placed one
  // below the other with canvas.translate() would all overlap.
  @Implementation
  protected Page startPage(PageInfo info) {
    Page page = Shadow.directlyOn(
        realDocument, PdfDocument.class, "startPage", ClassParameter.from(PageInfo.class, info));
    page.getCanvas().release();
    current = new PageCanvas(info.getPageWidth(), info.getPageHeight());
    ReflectionHelpers.setField(page, "mCanvas", current);
    return page;
  }

  @Implementation
  protected void nativeFinishPage(long doc) {
    String mediaBox = current.getWidth() + " " + current.getHeight();
    pages.add(new String[] {mediaBox, current.text.toString()});
    current = null;
  }

  @Implementation
  protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n"); // chars 0-255, one per byte
    int[] offsets = new int[3 + 2 * pages.size()]; // offsets[n - 1]: byte offset of object n
    StringBuilder kids = new StringBuilder();
    addObject(pdf, offsets, 1, "<< /Type /Catalog /Pages 2 0 R >>");
    addObject(pdf, offsets, 3,
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
    for (int i = 0; i < pages.size(); i++) {
      kids.append(4 + 2 * i).append(" 0 R ");
      addObject(pdf, offsets, 4 + 2 * i, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 "
          + pages.get(i)[0] + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i)
          + " 0 R >>");
      addObject(pdf, offsets, 5 + 2 * i, "<< /Length " + pages.get(i)[1].length()
          + " >>\nstream\n" + pages.get(i)[1] + "endstream");
    }
    addObject(pdf, offsets, 2,
        "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
    int xref = pdf.length();
    pdf.append("xref\n0 ").append(offsets.length + 1).append("\n0000000000 65535 f \n");
    for (int offset : offsets) {
      pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
    }
    pdf.append("trailer\n<< /Size ").append(offsets.length + 1).append(" /Root 1 0 R >>\n");
    pdf.append("startxref\n").append(xref).append("\n%%EOF\n");
    out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
  }

  @Implementation
  protected void nativeClose(long doc) {
    current = null;
    pages.clear();
  }

  private static void addObject(StringBuilder pdf, int[] offsets, int number, String body) {
    offsets[number - 1] = pdf.length();
    pdf.append(number).append(" 0 obj\n").append(body).append("\nendobj\n");
  }

  /** Maps text to WinAnsi (cp1252) codes, kept as chars 0-255, escaping backslash ( and ). */
  private static String escape(CharSequence text) {
    StringBuilder sb = new StringBuilder();
    for (char c : text.toString().toCharArray()) {
      if (c == '\\' || c == '(' || c == ')') {
        sb.append('\\');
      }
      byte[] b = String.valueOf(c < 0x20 ? ' ' : c).getBytes(CP1252); // '?' if not in cp1252
      sb.append((char) (b[0] & 0xff));
    }
    return sb.toString();
  }

  /** The page canvas: records each text drawn, moved by the translation set by translate(). */
  private static final class PageCanvas extends Canvas {
    final StringBuilder text = new StringBuilder(); // PDF text operators, one line per text
    private final List<float[]> saved = new ArrayList<>(); // translations stacked by save()
    private float dx, dy;

    PageCanvas(int width, int height) {
      // In LEGACY graphics Layout.draw() draws nothing on a canvas without a target bitmap.
      super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private void record(CharSequence s, float x, float y, Paint paint) {
      float size = paint != null && paint.getTextSize() > 0 ? paint.getTextSize() : 12f;
      // LEGACY graphics does not wrap long lines (its text widths are rough): a line that would
      // run off the page gets a smaller font to fit, as readers drop text outside the page.
      float room = getWidth() - (x + dx), need = 0.6f * size * s.length();
      size = need > room && room > 0 ? Math.max(0.5f, size * room / need) : size;
      text.append(String.format(Locale.ROOT, "BT /F1 %.2f Tf %.2f %.2f Td (%s) Tj ET\n",
          size, x + dx, getHeight() - (y + dy), escape(s)));
    }

    @Override public int save() {
      saved.add(new float[] {dx, dy}); // the translation that restore() goes back to
      return super.save();
    }

    @Override public void restore() {
      super.restore();
      float[] t = saved.isEmpty() ? new float[] {dx, dy} : saved.remove(saved.size() - 1);
      dx = t[0];
      dy = t[1];
    }

    @Override public void restoreToCount(int count) {
      while (saved.size() >= Math.max(count, 1)) restore();
    }

    @Override public void translate(float x, float y) {
      super.translate(x, y);
      dx += x; // scale() and other transforms are not tracked: the app only translates
      dy += y;
    }

    @Override public void drawText(char[] s, int index, int count, float x, float y, Paint p) {
      record(new String(s, index, count), x, y, p);
      super.drawText(s, index, count, x, y, p);
    }

    @Override public void drawText(String s, float x, float y, Paint p) {
      record(s, x, y, p);
      super.drawText(s, x, y, p);
    }

    @Override public void drawText(String s, int start, int end, float x, float y, Paint p) {
      record(s.substring(start, end), x, y, p);
      super.drawText(s, start, end, x, y, p);
    }

    @Override public void drawText(CharSequence s, int start, int end, float x, float y, Paint p) {
      record(s.subSequence(start, end), x, y, p);
      super.drawText(s, start, end, x, y, p);
    }

    @Override public void drawTextRun(CharSequence s, int start, int end, int contextStart,
        int contextEnd, float x, float y, boolean isRtl, Paint p) {
      record(s.subSequence(start, end), x, y, p); // how Layout draws spanned text
      super.drawTextRun(s, start, end, contextStart, contextEnd, x, y, isRtl, p);
    }
  }
}
