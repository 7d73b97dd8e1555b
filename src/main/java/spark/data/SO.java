package spark.data;

// Serializable objects.
public interface SO extends SParented {
	// Return the Java class that this object instantiates.
	public String myClass();

	// Retrieve SVs, regardless of type.
	public SV get(String name);

	// Retrieve SVs as the specified type.
	public long getLong(String name);
	public double getDouble(String name);
	public boolean isTrue(String name);
	public String getString(String name);
	// Retrieve objects and arrays.
	public SO getObj(String name);
	/**
	 * In SOReflect, names resolve first against reflected fields and getters, then against SObj's
	 * own storage.
	 */
	public SA getArray(String name);

	// Replace the SV at the given name with a different one.
	public void set(String name, SV val);

	// Replace the SV at the given name with one of the given type.
	public void set(String name, long val);
	public void set(String name, double val);
	public void set(String name, boolean val);
	public void set(String name, String val);
	public void set(String name, SO val);
	/**
	 * In SOReflect, storing an SV holding an SO or SA makes this object its parent.
	 */
	public void set(String name, SA val);

	// Erase an element by replacing it with a null SV rather than removing it.
	public void setNull(String name);

	// Get array of attribute names
	public String[] attributes();
}
