package picture;

import metadata.MetadataBuilder;
import metadata.MetadataEntry;
import metadata.MimeTypeHelper;

import util.ByteArrayReader;

import text.TextCharsets;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A picture metadata entry.
 */
public final class Picture implements MetadataEntry {

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(pictureType);
    dest.writeString(mimeType);
    dest.writeString(description);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeInt(colorDepth);
    dest.writeInt(colorCount);
    dest.writeByteArray(data);
  }

  public static final Parcelable.Creator<Picture> CREATOR = new creators.IndexedCreator(5);

  /**
   * Reads a {@link Picture} from the given data.
   *
   * @param data The data, positioned at the picture type.
   * @return A new {@link Picture} with decoded data.
   */
  public static Picture read(ByteArrayReader data) {

    int pictureType = data.readInt();

    int formatIdLength = data.readInt();
    String mimeType =
        MimeTypeHelper.normalize(data.readString(formatIdLength, TextCharsets.US_ASCII));

    int descriptionLength = data.readInt();
    String description = data.readString(descriptionLength, TextCharsets.UTF_8);

    int width = data.readInt();
    int height = data.readInt();
    int colorDepth = data.readInt();
    int colorCount = data.readInt();

    int pictureDataLength = data.readInt();
    byte[] pictureData = new byte[pictureDataLength];
    data.readBytes(pictureData, 0, pictureDataLength);

    return new Picture(pictureType, mimeType, description, width, height, colorDepth, colorCount,
        pictureData);
  }

  /** The type of the picture. */
  public final int pictureType;
  /** The MIME type of the image data. */
  public final String mimeType;
  /** A description of the picture. */
  public final String description;
  /** The width of the picture. */
  public final int width;
  /** The height of the picture. */
  public final int height;
  /** The color depth of the picture. */
  public final int colorDepth;
  /** The number of colors used. */
  public final int colorCount;
  /** The encoded picture data. */
  public final byte[] data;

  /**
   * Initializes a new picture metadata entry.
   *
   * @param pictureType The type of the picture.
   * @param mimeType The MIME type of the image data.
   * @param description A description of the picture.
   * @param width The width of the picture.
   * @param height The height of the picture.
   * @param colorDepth The color depth of the picture.
   * @param colorCount The number of colors used.
   * @param data The encoded picture data.
   */
  public Picture(int pictureType, String mimeType, String description, int width, int height,
      int colorDepth, int colorCount, byte[] data) {
    this.pictureType = pictureType;
    this.mimeType = mimeType;
    this.description = description;
    this.width = width;
    this.height = height;
    this.colorDepth = colorDepth;
    this.colorCount = colorCount;
    this.data = data;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Picture other = (Picture) obj;
    return pictureType == other.pictureType
        && mimeType.equals(other.mimeType)
        && description.equals(other.description)
        && width == other.width
        && height == other.height
        && colorDepth == other.colorDepth
        && colorCount == other.colorCount
        && Arrays.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + pictureType;
    result = 31 * result + mimeType.hashCode();
    result = 31 * result + description.hashCode();
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + colorDepth;
    result = 31 * result + colorCount;
    result = 31 * result + Arrays.hashCode(data);
    return result;
  }

  @Override
  public void populate(MetadataBuilder builder) {
    builder.setPicture(data, pictureType);
  }

  @Override
  public String toString() {
    return "Picture: mimeType=" + mimeType + ", description=" + description;
  }

  public Picture(Parcel in) {
    pictureType = in.readInt();
    mimeType = in.readString();
    description = in.readString();
    width = in.readInt();
    height = in.readInt();
    colorDepth = in.readInt();
    colorCount = in.readInt();
    data = in.createByteArray();
  }
}
