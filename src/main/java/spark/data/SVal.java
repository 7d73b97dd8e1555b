package spark.data;

/**
 * SVal provides the type enumeration for distinguishing
 * the type of data stored in a SparkValue (SV)
 * 
 */
public enum SVal {
	/**
	 * long value
	 */
	LONG,
	/**
	* double value
	*/
	DOUBLE,
	
	/**
	 * boolean value
	 */
	BOOLEAN,
	
	/**
	 * String value
	 */
	STRING,
	
	/**
	 * object (SObj) value
	 */
	OBJECT,
	
	/**
	 * array (SArray) value
	 */
	ARRAY,
	
	/**
	 * SV gives this type no name or string form, and match and equals never succeed for it.
	 */
	SVVAL,
	
	/**
	 * any value that is null
	 */
	NULL

}
