package spark.data.sample;

import spark.data.SA;
import spark.data.SOReflect;

/**
 * A reflected test type: a field of each plain kind, an object and an array field, a
 * getter/setter pair (width) and a getter without setter (label).
 */
public class Line extends SOReflect
{
	public long id;
	public double weight;
	public boolean closed;
	public String name = "";
	public Point a;
	public SA pts;
	private long width;

	public long getWidth() { return width; }
	public void setWidth(long width) { this.width = width; }
	public String getLabel() { return name + id; }
}
