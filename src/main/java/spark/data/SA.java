package spark.data;

// Serializable data arrays.
public interface SA extends SParented {
	////////////////////////////////////////////////////////////////////////////////
	// Functions for Fetching Data from an Array
	////////////////////////////////////////////////////////////////////////////////
	public int size();
	/**
	 * Index runs from 0 to size() - 1. In SArray an index outside that range throws from
	 * ArrayList.
	 */
	public SV get(int index);

	/**
	 * These typed getters read the SV at the index; how a value of another type converts is left
	 * to SV.
	 */
	public long getLong(int index);
	public double getDouble(int index);
	public boolean isTrue(int index);
	public String getString(int index);
	// Obtain arrays and objects.
	public SA getSA(int index);
	public SO getSO(int index);

	////////////////////////////////////////////////////////////////////////////////
	// Mutation Operators
	////////////////////////////////////////////////////////////////////////////////
	
	// Replace the SV at the given index with a different one. When index == size(), this is
	// equivalent to add.
	public void set(int index, SV val);

	public void set(int index, long val);
	public void set(int index, double val);
	public void set(int index, boolean val);
	public void set(int index, String val);
	public void set(int index, SA val);
	public void set(int index, SO val);

	// Add to the end of this array.
	public void add(SV val);

	public void add(long val);
	public void add(double val);
	public void add(boolean val);
	public void add(String val);
	public void add(SA val);
	public void add(SO val);
	
	// Insert into this array using the given index. When the index equals the size of the array,
	// equivalent to add.
	public void insert(int index, SV val);

	public void insert(int index, long val);
	public void insert(int index, double val);
	public void insert(int index, boolean val);
	public void insert(int index, String val);
	public void insert(int index, SO val);
	/**
	 * In SArray this splices in the elements of the given array, not the array as one element,
	 * unlike add and set with an SA.
	 */
	public void insert(int index, SA val);
	
	//Delete (index) or a range of (first to last) objects
	public void delete(int index);
	/**
	 * In SArray both ends are inclusive: first=2, last=4 removes three elements.
	 */
	public void delete(int first, int last);
	
	/**
	 * Removes first through last inclusive from this array and returns them, in order, as a new
	 * array.
	 */
	public SA extract(int first, int last);
}
