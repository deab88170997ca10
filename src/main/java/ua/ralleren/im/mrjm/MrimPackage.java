/*
 * Holds one packet's type description and its body fields, and serializes them into a 44-byte
 * header followed by the fields in order. Only the type at offset 12 and the body length at offset
 * 16 are filled here; the other header slots stay zero for MrimProtocol.sendPackage to write.
 */
package ua.ralleren.im.mrjm;

/**
 * Mail.ru IM
 * Base package class
 * @see		PackageInfo
 * @see		PackageData
 */

public class MrimPackage {

	protected PackageInfo info;
	protected PackageData[] data;
	
	/**
	 * The type must be registered in PackageInfo. An unknown code gives null, and the next
	 * constructor fails on it.
	 */
	public MrimPackage(long type) {
		this(PackageInfo.getPackageInfo(type));
	}
	
	public MrimPackage(PackageInfo info) {
		this.info = info;
		this.data = new PackageData[info.getFields().length];
	}
	
	public MrimPackage(PackageInfo info, PackageData[] data) {
		this.info = info;
		for (int i = 0; i < data.length; i++) {
			// Each supplied field's class must equal, or be a supertype of, the class declared at
			// the same position. A shorter array passes, and a longer one throws
			// ArrayIndexOutOfBoundsException.
			if (!data[i].getClass().isAssignableFrom(this.info.getFields()[i])) {
				throw new ClassCastException("Invalid data");
			}
		}
		this.data = data;
	}
	
	public MrimPackage(long type, PackageData[] data) {
		this(PackageInfo.getPackageInfo(type), data);
	}
	
	public PackageData[] getData() {
		return data;
	}
	
	public PackageData getData(int n) {
		return data[n];
	}
	
	public void setData(PackageData[] data) {
		this.data = data;
	}
	
	/**
	 * Returns raw package for sending it to socket
	 */
	public byte[] getBytes() {
		byte[] pkg;
		int l = 0;

		for (PackageData d : this.data) l += d.length();
		
		// For CHANGE_STATUS with one NumberData, l is 4, so the array is 48 bytes and 4 is written
		// at offset 16.
		pkg = new byte[l+44];
		
		MrimUtils.writeLong(pkg, 12, info.getCode());
		MrimUtils.writeLong(pkg, 16, l);
		
		l = 44;
		for (PackageData d : this.data) {
			System.arraycopy(d.getBytes(), 0, pkg, l, d.length());
			l += d.length();
		}
		
		return pkg;
	}
}
