/*
 * Contract shared by the JSON and SON writers: a type factory names object types, and output goes
 * to a stream or, through toString, to a string.
 */
package spark.data.io;

import java.io.OutputStream;

import spark.data.SV;

/**
 * The basic functionality needed to write Spark values.
 */
public interface SparkWriter
{
	public void setTypeFactory(TypeFactory factory);
	public TypeFactory getTypeFactory();
	public void setOutput(OutputStream output);
	public void write(SV value);
	public String toString(SV value);
	public boolean isPretty();
	public void setPretty(boolean pretty);
	public void close();
	public void flush();
}
