/*
 * A growable array: put extends the backing array to exactly position + 1 when writing past its
 * end, and get returns null for any position beyond it. The iterator visits every slot up to the
 * current length, and unset slots come back as null.
 */
package ua.ralleren.util;

import java.util.Iterator;

public class ExpandableArray<T> implements Iterable<T> {
	
	protected Object[] data;
	
	public ExpandableArray(int initialCapacity){
		this.data = new Object[initialCapacity];
	}
	
	public void put(int position, T value){
		if(this.data.length <= position){
			// The array grows only to position + 1, not by doubling, so writing indexes 3, 4 and 5
			// in turn past the end copies the array on each write.
			Object[] n = new Object[position + 1];
			System.arraycopy(this.data, 0, n, 0, this.data.length);
			this.data = n;
		}
		this.data[position] = value;
	}
	
	@SuppressWarnings("unchecked") 
	public T get(int position){
		return position >= this.data.length ? null : (T)this.data[position];
	}
	
	public Iterator<T> iterator() {
		return new Iterator<T>(){
			int curr = 0;
			public boolean hasNext() {
				return this.curr < ExpandableArray.this.data.length;
			}
			public T next() {
				return ExpandableArray.this.get(this.curr++);
			}
			public void remove() {
				// Removal clears the slot just returned by next rather than shifting later entries
				// down.
				ExpandableArray.this.put(this.curr - 1, null);
			}
		};
	}


}
