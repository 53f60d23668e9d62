package util;

import java.nio.charset.Charset;

/**
 * Reads values from a byte array, from a position that moves on with each read.
 */
public final class ByteArrayReader {

  private final byte[] data;
  private int position;

  /**
   * @param data The data to read.
   */
  public ByteArrayReader(byte[] data) {
    this.data = data;
  }

  /** Reads the next four bytes as a big-endian int. */
  public int readInt() {
    return (data[position++] & 0xFF) << 24
        | (data[position++] & 0xFF) << 16
        | (data[position++] & 0xFF) << 8
        | (data[position++] & 0xFF);
  }

  /** Reads the next {@code length} bytes as a string in the given charset. */
  public String readString(int length, Charset charset) {
    String result = new String(data, position, length, charset);
    position += length;
    return result;
  }

  /** Reads the next {@code length} bytes into {@code buffer}, starting at {@code offset}. */
  public void readBytes(byte[] buffer, int offset, int length) {
    System.arraycopy(data, position, buffer, offset, length);
    position += length;
  }
}
