/*
 * Keeps an ordered list of SV values and keeps parent links in step with it. When an SV holding an
 * object or array enters the list through set, add or insert, that object or array gets this array
 * as its parent, and set and delete clear the parent of a value they remove. The typed set, add
 * and insert overloads wrap their argument in a new SV and call the SV versions, and the typed
 * getters convert the SV at an index.
 */
package spark.data;

import java.util.ArrayList;

public class SArray implements SA {
	private ArrayList<SV> myVals = new ArrayList<SV>();
	private SParented myParent = null;

	////////////////////////////////////////////////////////////////////////////////
	// Functions for Fetching Data from an Array
	////////////////////////////////////////////////////////////////////////////////
	public int size() {
		return myVals.size();
	}

	public SV get(int index) {
		return myVals.get(index);
	}
	////////////////////////////////////////////////////////////////////////////////
	// Assert and then relinquish the parent of the given value.
	private void changeParent(SV val) {
		// Only OBJECT and ARRAY values carry a parent link; scalars and null entries need none.
		if (val == null)
			return;
		switch(val.type()) {
		case OBJECT:
			val.getSO().newParent(this);
			break;
		case ARRAY:
			val.getSA().newParent(this);
			break;
		default:
			break;
		}
	}
	private void unParent(int index) {
		// Out-of-range indexes are ignored here, so the list call that follows is the one that
		// raises the error.
		if (index < 0 || index >= myVals.size())
			return;
		SV cur = myVals.get(index);
		if (cur == null) return;
		switch(cur.type()) {
		case OBJECT:
			cur.getSO().newParent(null);
			break;
		case ARRAY:
			cur.getSA().newParent(null);
			break;
		default:
			break;
		}
	}
	////////////////////////////////////////////////////////////////////////////////
	// Mutation Operators
	////////////////////////////////////////////////////////////////////////////////
	
	// Replace the SV at the given index with a different one. When index == size(), this is
	// equivalent to add.
	public void set(int index, SV val) {
		// Writing one past the end appends, e.g. set(3, v) on a three-element array adds v at
		// index 3. Otherwise the old value is unparented before it is overwritten, so it no longer
		// points here.
		if (index == size())
			add(val);
		else {
			unParent(index);
			myVals.set(index,val);	
			changeParent(val);
		}
		return;
	}
	// Add to the end of this array.
	public void add(SV val) {
		myVals.add(val);
		changeParent(val);
	}

	// Insert into this array using the given index. When the index equals the size of the array,
	// equivalent to add.
	public void insert(int index, SV val) {
		// Nothing is replaced, so no parent is cleared; index == size() appends, as ArrayList.add
		// allows.
		myVals.add(index,val);
		changeParent(val);
		return;
	}
	
	/**
	 * Splices each element of vals into this array at index rather than nesting vals as one
	 * element, reparenting each object or array to this array. For example, inserting [a,b] at 1
	 * into [x,y] gives [x,a,b,y].
	 */
	public void insert(int index, SA vals) {
		ArrayList<SV> toInsert = new ArrayList<SV>();
		for (int i=0; i<vals.size(); i++){
			SV e = vals.get(i);
			toInsert.add(e);
			changeParent(e);
		}
		myVals.addAll(index, toInsert);
		return;	
	}
	
	public void delete(int index) {
		unParent(index);
		myVals.remove(index);
		return;
	}
	
	public void delete(int first, int last) {
		// Removes at first on every pass because later elements shift down, so deleting 2..4
		// removes three elements, both ends included.
		for (int i=first; i<=last; i++) {
			unParent(first);
			myVals.remove(first);
		}
		return;
	}
	
	public SA extract(int first, int last) {
		SA ext = new SArray();
		// Copies first..last inclusive into the new array, whose add reparents each object or
		// array to it, then removes the same count from this array at first.
		for (int i=first; i<=last; i++)
			ext.add(this.get(i));
		for (int i=first; i<=last; i++)
			myVals.remove(first);
		return ext;
	}
	
	public SParented myParent() {
		return myParent;
	}

	public void newParent(SParented newParent) {
		myParent = newParent;	
	}
	@Override
	public void set(int index, long val) {
		set(index, new SV(val));	
	}
	@Override
	public void set(int index, double val) {
		set(index, new SV(val));
	}
	@Override
	public void set(int index, boolean val) {
		set(index, new SV(val));
	}
	@Override
	public void set(int index, String val) {
		set(index, new SV(val));
	}
	@Override
	public void set(int index, SA val) {
		set(index, new SV(val));
	}
	@Override
	public void set(int index, SO val) {
		set(index, new SV(val));
	}
	@Override
	public void add(long val) {
		add(new SV(val));	
	}
	@Override
	public void add(double val) {
		add(new SV(val));
	}
	@Override
	public void add(boolean val) {
		add(new SV(val));
	}
	@Override
	public void add(String val) {
		add(new SV(val));
	}
	@Override
	public void add(SA val) {
		add(new SV(val));
	}
	@Override
	public void add(SO val) {
		add(new SV(val));
	}
	@Override
	public void insert(int index, long val) {
		insert(index, new SV(val));
	}
	@Override
	public void insert(int index, double val) {
		insert(index, new SV(val));
	}
	@Override
	public void insert(int index, boolean val) {
		insert(index, new SV(val));
	}
	@Override
	public void insert(int index, String val) {
		insert(index, new SV(val));
	}
	@Override
	public void insert(int index, SO val) {
		insert(index, new SV(val));
	}
	@Override
	public long getLong(int index) {
		return this.get(index).getLong();
	}
	@Override
	public double getDouble(int index) {
		return this.get(index).getDouble();
	}
	@Override
	public boolean isTrue(int index) {
		return this.get(index).isTrue();
	}
	@Override
	public String getString(int index) {
		return this.get(index).getString();
	}
	
	@Override
	public SA getSA(int index) {
		return this.get(index).getSA();
	}

	@Override
	public SO getSO(int index) {
		return this.get(index).getSO();
	}

}
