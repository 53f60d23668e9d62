package metadata;

import java.util.Locale;

/**
 * Helps with MIME types.
 */
public final class MimeTypeHelper {

  private MimeTypeHelper() {}

  /**
   * Normalizes a MIME type. MIME types are case-insensitive, so this gives the lower-case form.
   *
   * @param mimeType The MIME type.
   * @return The normalized MIME type.
   */
  public static String normalize(String mimeType) {
    return mimeType.toLowerCase(Locale.ROOT);
  }
}
