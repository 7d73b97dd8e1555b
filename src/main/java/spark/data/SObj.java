/*
 * Stores named SV values in a Hashtable and keeps the parent links of nested objects and arrays in
 * step with that table. set and setNull first detach whatever value the name held, then set also
 * attaches a new object or array value to this object. The typed getters and setters wrap values
 * in SV or unwrap them through SV's type-checked accessors.
 */
package spark.data;

import java.util.Hashtable;

public class SObj implements SO
{
	/////////////////////////////////////////
	// protected data
	/////////////////////////////////////////

	private Hashtable<String,SV> atts = new Hashtable<String,SV>();
	private SParented myParent = null;
	
	/////////////////////////////////////////
	// public/protected structure
	/////////////////////////////////////////
	public String myClass() { return ""; }
		
	public SV get(String name)
	{
		return atts.get(name);
	}
	/**
	 * Detaches the object or array currently stored under name by setting its parent to null;
	 * scalar, null-typed or missing entries are left alone.
	 */
	protected void unParent(String name)
	{
		SV cur = get(name);
		if( cur != null )
		{
			switch (cur.type())
			{
				case OBJECT:
				{
					SO so = cur.getSO();
					if( so != null )
						so.newParent(null);
					break;
				}
				case ARRAY:
				{
					SA sa = cur.getSA();
					if( sa != null )
						sa.newParent(null);
					break;
				}
			}
		}
	}
	/**
	 * Detaching before the put matters: if the same SO is set again under the same name, unParent
	 * clears its parent and the switch then restores it to this. A null v reaches the Hashtable
	 * put, so setNull is the way to drop a name.
	 */
	public void set(String name,SV v)
	{
		unParent(name);
		atts.put(name, v);
		if( v != null )
		{
			switch (v.type())
			{
				case OBJECT:
					v.getSO().newParent(this);
					break;
				case ARRAY:
					v.getSA().newParent(this);
					break;				
			}			
		}
	}
	
	/**
	 * Returns a new array sized to the current count, in the Hashtable's key order, which need not
	 * match insertion order.
	 */
	public String[] attributes()
	{
		String rslt[] = new String[atts.size()];
		int i = 0;
		for( String v : atts.keySet())
			rslt[i++] = v;
		return rslt;
	}

	/**
	 * A missing name makes get return null, so this throws NullPointerException; a non-LONG value
	 * throws from SV.getLong.
	 */
	public long getLong(String name)
	{
		return get(name).getLong();
	}
	
	public double getDouble(String name)
	{
		return get(name).getDouble();
	}
	
	public boolean isTrue(String name)
	{
		return get(name).isTrue();
	}
	
	/**
	 * Unlike getLong, a missing name yields null here; a value of another type still throws.
	 */
	public String getString(String name)
	{
		SV v = get(name);
		if( v == null )
			return null;
		return v.getString();
	}

	public SO getObj(String name)
	{
		SV v = get(name);
		if( v == null )
			return null;
		return v.getSO();
	}
	
	public SA getArray(String name)
	{
		SV v = get(name);
		if( v == null )
			return null;
		return v.getSA();
	}
	
	public void set(String name,long value) { set(name, new SV(value)); }
	public void set(String name,double value) { set(name, new SV(value)); }
	public void set(String name,boolean value) { set(name, new SV(value)); }
	public void set(String name,String value) { set(name, new SV(value)); }
	/**
	 * A null SO or SA becomes a NULL-typed SV that is stored under the name, unlike setNull, which
	 * removes the entry.
	 */
	public void set(String name,SO value) { set(name, new SV(value)); }
	public void set(String name,SA value) { set(name, new SV(value)); }
	
	/**
	 * After this, get returns null rather than a NULL-typed SV.
	 */
	public void setNull(String name)
	{
		unParent(name);
		atts.remove(name);
	}
		
	/////////////////////////////////////////
	// Abstract or overridden methods 
	/////////////////////////////////////////

	public SParented myParent()
	{
		return myParent;
	}
	
	public void newParent(SParented newParent)
	{
		myParent = newParent;
	}


}
