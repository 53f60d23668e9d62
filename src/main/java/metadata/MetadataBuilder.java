package metadata;

/**
 * Collects the values that metadata entries hand to it.
 */
public final class MetadataBuilder {

  /** The encoded picture data, or null if no picture was set. */
  public byte[] pictureData;
  /** The type of the picture, or null if no picture was set. */
  public Integer pictureType;

  /**
   * Sets the picture.
   *
   * @param data The encoded picture data.
   * @param pictureType The type of the picture.
   */
  public void setPicture(byte[] data, int pictureType) {
    this.pictureData = data;
    this.pictureType = pictureType;
  }
}
