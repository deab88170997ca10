package ua.ralleren.util;

public class UID {
	
	private long idALong;

	private String idString;
	
	private boolean string;
	
	public UID(String idString){
		this.idString = idString;
		this.string = true;
	}
	
	public UID(long idALong){
		this.idALong = idALong;
		this.string = false;
	}
	
	@Override
	public int hashCode(){
		return string ? this.idString.hashCode() : String.valueOf(this.idALong).hashCode();
	}
	
	@Override
	public boolean equals(Object o){
		return o instanceof UID && ((UID)o).string == this.string && o.toString().equals(this.toString());
	}
	
	@Override
	public String toString(){
		return string ? this.idString : String.valueOf(this.idALong);
	}
	
	public long toLong(){
		return idALong;
	}
	
}
