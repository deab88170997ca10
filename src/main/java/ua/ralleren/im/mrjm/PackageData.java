package ua.ralleren.im.mrjm;

/**
 * Interface to classes for package data
 * @see		PackageInfo
 */

public interface PackageData {

  /**
   * Must return exactly length() bytes, because MrimPackage copies length() bytes from this array.
   */
  byte[] getBytes();

  /**
   * Encoded size in bytes. Offsets in a package advance by this value.
   */
  int length();

}
