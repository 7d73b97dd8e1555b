package spark.data.sample;

import spark.data.SOReflect;

// A reflected test type with one field.
public class Point extends SOReflect
{
	public long x;
}
