/*
 * Wraps one 4-byte unsigned field, which is read from and written as four little-endian bytes
 * through MrimUtils.
 */
package ua.ralleren.im.mrjm;

/**
 * Implementation of DWORD field
 * @see		PackageInfo
 * @see		MrimProtocol
 */

public class NumberData implements PackageData {
	private long data;
	
	public NumberData(long data) {
		this.data = data;
	}
	
	public NumberData(byte[] data) {
		this.data = MrimUtils.stripLong(data, 0);
	}
	
	public NumberData(byte[] data, int offset) {
		this.data = MrimUtils.stripLong(data, offset);
	}
	
	@Override
	public byte[] getBytes() {
		byte[] pkg = new byte[4];
		
		MrimUtils.writeLong(pkg, 0, data);
		
		return pkg;
	}

	@Override
	public int length() {
		return 4;
	}
	
	@Override
	public String toString() {
		// Prints hex without a prefix, so 255 logs as ff.
		return Long.toString(this.data, 16);
	}
	
	public long getNumber() { return data; }

}
