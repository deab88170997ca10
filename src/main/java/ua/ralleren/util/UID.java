/*
 * Identifier holding either a string or a long, whose equality and hash depend on its text form
 * and on which kind it holds.
 */
package ua.ralleren.util;

public class UID {
	
	private long idLong;

	private String idString;
	
	private boolean string;
	
	public UID(String idString){
		this.idString = idString;
		this.string = true;
	}
	
	public UID(long idLong){
		this.idLong = idLong;
		this.string = false;
	}
	
	@Override
	public int hashCode(){
		return string ? this.idString.hashCode() : String.valueOf(this.idLong).hashCode();
	}
	
	@Override
	public boolean equals(Object o){
		// UID("5") and UID(5L) share toString and hashCode but are not equal, because their kind
		// flags differ.
		return o instanceof UID && ((UID)o).string == this.string && o.toString().equals(this.toString());
	}
	
	@Override
	public String toString(){
		return string ? this.idString : String.valueOf(this.idLong);
	}
	
	public long toLong(){
		// For a string identifier this returns 0, the default value of an unset field.
		return idLong;
	}
	
}
