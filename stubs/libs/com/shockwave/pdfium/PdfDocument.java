package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.List;

/**
 * Stand-in for PdfiumAndroid's PdfDocument (native PDF library, cannot load on a JVM): an opened
 * PDF as PdfiumCore reads it, its pages' sizes in points. The viewer also names the document's
 * metadata, bookmarks and links, which this stand-in does not read.
 */
public class PdfDocument {
    final List<Size> pageSizes;
    final ParcelFileDescriptor file;

    PdfDocument(List<Size> pageSizes, ParcelFileDescriptor file) {
        this.pageSizes = pageSizes;
        this.file = file;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
