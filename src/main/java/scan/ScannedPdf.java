package scan;

import android.net.Uri;

/** The scanned pages as one PDF. */
public final class ScannedPdf {
    public final Uri uri;
    public final int pageCount;

    public ScannedPdf(Uri uri, int pageCount) {
        this.uri = uri;
        this.pageCount = pageCount;
    }
}
