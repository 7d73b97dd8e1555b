package spark.data.io;

import java.io.InputStream;

import spark.data.SV;

/**
 * The basic functionality needed to read Spark values.
 */
public interface SparkReader
{
	/**
	 * A reader builds its objects and arrays through this factory.
	 */
	public void setTypeFactory(TypeFactory factory);
	public TypeFactory getTypeFactory();
	/**
	 * Setting a source replaces any earlier one, and read parses from the current source.
	 */
	public void setSource(InputStream source);
	public void setSource(String source);
	public SV read();
}
