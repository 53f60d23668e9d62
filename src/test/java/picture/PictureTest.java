/*
 * Checks Picture three ways against one shared instance. The tests decode it from a big-endian
 * byte block with Picture.read, write it to a Parcel and create it back through Picture.CREATOR,
 * and have it fill a MetadataBuilder. Each check relies on Picture's equals, or on the builder's
 * public fields.
 */
package picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import metadata.MetadataBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.ByteArrayReader;

@RunWith(RobolectricTestRunner.class)
public final class PictureTest {

  private final Picture picture =
      new Picture(3, "image/png", "Café", 640, 480, 24, 0, new byte[] {1, 2, 3});

  @Test
  public void readsEveryFieldOfABlock() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The block holds the MIME type in upper case, but the expected picture holds it in lower
    // case, so the equality holds only if read lower-cases it.
    byte[] mimeType = "IMAGE/PNG".getBytes(StandardCharsets.US_ASCII);
    // UTF-8 encodes é in two bytes, so the length prefix is 5 while the string has 4 characters.
    byte[] description = "Café".getBytes(StandardCharsets.UTF_8);
    out.writeInt(3);
    out.writeInt(mimeType.length);
    out.write(mimeType);
    out.writeInt(description.length);
    out.write(description);
    // Width, height, colour depth and indexed-colour count come first, then 3 as the data length,
    // followed by exactly that many bytes.
    for (int value : new int[] {640, 480, 24, 0, 3}) {
      out.writeInt(value);
    }
    out.write(new byte[] {1, 2, 3});

    assertEquals(picture, Picture.read(new ByteArrayReader(bytes.toByteArray())));
  }

  @Test
  public void comesBackEqualThroughAParcel() {
    Parcel parcel = Parcel.obtain();
    picture.writeToParcel(parcel, 0);
    // Writing leaves the position at the end, so it must be rewound before the creator reads.
    parcel.setDataPosition(0);

    assertEquals(picture, Picture.CREATOR.createFromParcel(parcel));
    parcel.recycle();
  }

  @Test
  public void populatesABuilderWithItsBytesAndType() {
    MetadataBuilder builder = new MetadataBuilder();
    picture.populate(builder);

    assertArrayEquals(new byte[] {1, 2, 3}, builder.pictureData);
    assertEquals(Integer.valueOf(3), builder.pictureType);
  }
}
