/*
 * Wraps a length-prefixed string: a 4-byte little-endian byte count followed by the text in
 * cp1251.
 */
package ua.ralleren.im.mrjm;

import java.nio.charset.Charset;

/**
 * Implementation of LPS field
 * @see		PackageInfo
 * @see		MrimProtocol
 */

public class StringData implements PackageData {
  private String string;

  public StringData(String string) {
    this.string = string;
  }

  public StringData(byte[] data, int offset) {
    int size = (int) MrimUtils.stripLong(data, offset);

    // size is read unsigned and cast to int, and the text is decoded from the bytes right after
    // the prefix.
    this.string = new String(data, offset+4, size, Charset.forName("cp1251"));
  }

  @Override
  public int length() {
    // cp1251 is single-byte, so the char count stands for the encoded size. "abc" gives 7, written
    // as 03 00 00 00 61 62 63.
    return 4+string.length();
  }

  @Override
  public byte[] getBytes() {
    byte[] data = new byte[this.length()];
    MrimUtils.writeLong(data, 0, string.length());
    System.arraycopy(this.string.getBytes(Charset.forName("cp1251")), 0, data, 4, this.string.length());
    return data;
  }

  @Override
  public String toString() {
    return string;
  }

}
