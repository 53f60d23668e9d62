package scan;

import java.util.List;

/** What a document scan gave: its pages, and its PDF or null. */
public final class ScanResult {
    public final List<ScannedPage> pages;
    public final ScannedPdf pdf;

    public ScanResult(List<ScannedPage> pages, ScannedPdf pdf) {
        this.pages = pages;
        this.pdf = pdf;
    }
}
