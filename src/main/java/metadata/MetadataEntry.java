package metadata;

import android.os.Parcelable;

/**
 * A metadata entry that can be parcelled and added to a {@link MetadataBuilder}.
 */
public interface MetadataEntry extends Parcelable {

  /**
   * Adds this entry's values to the given builder.
   *
   * @param builder The builder to fill.
   */
  void populate(MetadataBuilder builder);
}
