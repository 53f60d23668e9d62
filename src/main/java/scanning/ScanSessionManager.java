package scanning;

import android.content.Context;
import android.net.Uri;
import android.os.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Keeps what a document scan session gives, and clears the session when it ends. */
public final class ScanSessionManager {
    public final Context context;

    public ScanSessionManager(Context context) {
        this.context = context;
    }

    /**
     * Copies what {@code source} holds into a new file in the app's files folder whose name ends
     * with {@code extension}; returns that file's Uri, or null when the source can't be read.
     */
    public Uri copyWithExtension(Uri source, String extension) {
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("scan", extension, context.getFilesDir());
            try (OutputStream out = new FileOutputStream(file)) {
                FileUtils.copy(in, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** Ends a scan session: deletes its scratch folder, named by the id under the cache folder. */
    public void endSession(String sessionId) {
        if (sessionId != null) {
            delete(new File(context.getCacheDir(), sessionId));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
