package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for PdfiumAndroid's PdfiumCore (native PDF library, cannot load on a JVM), as far as
 * the PDF viewer calls it: reads the page tree of a PDF with plain (uncompressed) objects for the
 * page count and each page's MediaBox in points, and draws every page as a plain white page.
 * Page content, links, bookmarks and metadata are not read.
 */
public class PdfiumCore {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final String NUMBER = "\\s*(-?[\\d.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor file, String password) throws IOException {
        return new PdfDocument(readPageSizes(new FileInputStream(file.getFileDescriptor()).readAllBytes()), file);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(readPageSizes(data), null);
    }

    public int getPageCount(PdfDocument document) {
        return document.pageSizes.size();
    }

    public long openPage(PdfDocument document, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument document, int pageIndex) {
        return document.pageSizes.get(pageIndex);
    }

    /** Fills the part of the bitmap the page covers, drawn at (startX, startY) in the given size, with white. */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnotations) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int pageIndex) {
        return new ArrayList<>();
    }

    /** A rectangle in page points (origin at the bottom left) on the page as drawn at (startX, startY) in the given size. */
    public RectF mapRectToDevice(PdfDocument document, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size page = document.pageSizes.get(pageIndex);
        float scaleX = (float) sizeX / page.getWidth();
        float scaleY = (float) sizeY / page.getHeight();
        return new RectF(startX + coords.left * scaleX, startY + (page.getHeight() - coords.top) * scaleY,
                startX + coords.right * scaleX, startY + (page.getHeight() - coords.bottom) * scaleY);
    }

    public void closeDocument(PdfDocument document) {
        if (document.file == null) return;
        try {
            document.file.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    /** The pages in page-tree order, from the catalog the trailer names. */
    private static List<Size> readPageSizes(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        Map<String, String> objects = new HashMap<>();
        for (Matcher object = OBJECT.matcher(text); object.find(); ) {
            objects.put(object.group(1), object.group(2));
        }
        Matcher root = ROOT.matcher(text);
        String catalog = root.find() ? objects.get(root.group(1)) : null;
        Matcher pages = catalog == null ? null : PAGES.matcher(catalog);
        if (pages == null || !pages.find()) throw new IOException("No readable page tree");
        List<Size> sizes = new ArrayList<>();
        addPages(objects, pages.group(1), null, sizes, 0);
        return sizes;
    }

    /** Adds the pages under a page-tree node; a MediaBox is inherited from the nearest node that has one. */
    private static void addPages(Map<String, String> objects, String number, Size inherited, List<Size> sizes, int depth)
            throws IOException {
        String node = objects.get(number);
        if (node == null || depth > 32) throw new IOException("Broken page tree at object " + number);
        Matcher box = MEDIA_BOX.matcher(node);
        Size size = box.find()
                ? new Size(Math.round(Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)))),
                        Math.round(Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))))
                : inherited;
        Matcher kids = KIDS.matcher(node);
        if (kids.find()) {
            for (Matcher kid = REFERENCE.matcher(kids.group(1)); kid.find(); ) {
                addPages(objects, kid.group(1), size, sizes, depth + 1);
            }
        } else if (size == null) {
            throw new IOException("Page without a MediaBox: object " + number);
        } else {
            sizes.add(size);
        }
    }
}
