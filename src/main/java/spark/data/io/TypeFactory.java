package spark.data.io;

import spark.data.SA;
import spark.data.SO;

/**
 * The TypeFactory interface defines basic functions that are needed to 
 * construct object and arrays from text streams.
 */
public interface TypeFactory
{
	/**
	 * Return the object that corresponds to the externalTypeName
	 * @param externalTypeName
	 * @return the created object.
	 */
	public SO makeObject(String externalTypeName);
	/**
	 * A null result from makeObject means the name could not be resolved.
	 */
	public SA makeArray();
	/**
	 * An empty or null result means the object is written without a type name. It should
	 * round-trip through makeObject.
	 */
	public String externalTypeName(SO o);
}
