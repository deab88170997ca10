/*
 * Mutable holder of two values: car is the first and cdr the second, and each can be replaced
 * after construction.
 */
package ua.ralleren.util;

public class Pair<U, T> {

	U car;
	T cdr;
	
	public Pair(U car, T cdr){
		this.car = car;
		this.cdr = cdr;
	}
	
	public U car(){
		return car;
	}
	
	public void setCar(U car){
		this.car = car;
	}
	
	public T cdr(){
		return cdr;
	}
	
	public void setCdr(T cdr){
		this.cdr = cdr;
	}
	
	
}
