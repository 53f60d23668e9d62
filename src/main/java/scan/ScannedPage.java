package scan;

import android.net.Uri;

/** One scanned page, as an image. */
public final class ScannedPage {
    public final Uri imageUri;

    public ScannedPage(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
