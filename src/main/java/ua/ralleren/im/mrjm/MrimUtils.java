/*
 * Reads and writes the unsigned 4-byte little-endian values used throughout the packet format. It
 * also knows the header offsets of the sequence number (8), type (12) and body length (16), and
 * formats a header for logging.
 */
package ua.ralleren.im.mrjm;

public class MrimUtils {
	public final static int PROTO_VERSION_MAJOR = 1;
	public final static int PROTO_VERSION_MINOR = 7;

	public final static long CS_MAGIC = 0xdeadbeefL;

	public static long getProtoVersion() {
		// 1 shifted left by 16, plus 7, gives 0x00010007, which is 65543.
		return (PROTO_VERSION_MAJOR << 16) + (PROTO_VERSION_MINOR);
	}

	public static long getNumber(byte[] pkg) {
		return stripLong(pkg, 8);
	}

	public static long getType(byte[] pkg) {
		return stripLong(pkg, 12);
	}

	public static long getSize(byte[] pkg) {
		return stripLong(pkg, 16);
	}

  /**
   * Writes the four bytes highest first: 0x1001 becomes 00 00 10 01.
   */
  public static void writeReverseLong(byte[] pkg, int offset, long value) {
    int i = 4;

    while (i-- > 0) {
      pkg[offset + i] = (byte) (value & 0xFF);
      value >>>= 8;
    }
  }

	public static void writeLong(byte[] pkg, int offset, long value) {
		// Starting at -1 with a post-increment test, the loop writes offsets 0 to 3, lowest byte
		// first: 0x1001 becomes 01 10 00 00.
		int i = -1;

		while (i++ < 3) {
			pkg[offset + i] = (byte) (value & 0xFF);
			value >>>= 8;
		}

	}

	public static long stripLong(byte[] pkg, int offset) {
		long value = 0L;
		int c;

		// Reads the bytes from the highest address down, adding 256 to negative ones, so the
		// result stays between 0 and 4294967295.
		for (int i = 3; i >= 0; i--) {
			c = pkg[offset + i];
			if (c < 0) c+=256;
			value <<= 8;
			value += c;
		}

		return value;

	}

	public static String showPackage(byte[] pkg) {

	  long code = getType(pkg);
	  PackageInfo info = PackageInfo.getPackageInfo(code);

		if (pkg.length < 44) return ("Errornous!");

		// A HELLO header prints its type as 0x1001 (HELLO), and unregistered codes show UNKNOWN!.
		return ("ID: "	+ Long.toString(getNumber(pkg)) +
		        " S: " + Long.toString(getSize(pkg)) +
		        "b T: 0x" + Long.toString(code, 16) + " ("+ (info==null?"UNKNOWN!":info.getName()) +")");
	}

}
