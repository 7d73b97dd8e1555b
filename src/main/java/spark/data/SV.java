/*
 * Holds one tagged value, either a long, a double, a boolean, or a String, SO or SA kept in obj,
 * with myType choosing which field is meaningful; getters throw RuntimeException when asked for
 * another type. Static helpers build values by parsing JSON or SON text, URLs or a chosen file,
 * and instance helpers write them to System.out. match treats an SV argument as a pattern: objects
 * act as queries with comparison and class keys, and arrays act as alternatives. expand copies a
 * value tree, filling {{a.b}} placeholders in strings from a model object.
 */
package spark.data;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import spark.data.io.JSONReader;
import spark.data.io.JSONWriter;
import spark.data.io.SONReader;
import spark.data.io.SONWriter;
import spark.data.io.SparkReader;

/**
 * The SparkValue (SV) is used to provide a type/value pairing,
 * or perhaps more accurately a type/object pairing. SV objects
 * are used as the value when storing information in the SObj and SArray.
 * <p>
 * This class only provides the structure
 * and a few support methods to work with type identifiers 
 * 
 */
public class SV
{
/////////////////////////////////////////////////////////////
// public - inspector methods to retrieve data
/////////////////////////////////////////////////////////////
	public SVal type() { return myType; }
	
	/**
	 * The default value is typed NULL with no payload.
	 */
	public SV() { myType = SVal.NULL; }
	
	public SV(long val) { myType = SVal.LONG; myLong = val; }
	public void set(long val) { myType = SVal.LONG; myLong = val; }
	public long getLong()
	{
		if( myType != SVal.LONG )
			throw new RuntimeException("Retrieving LONG from SV of type "+typeName());
		else
			return myLong;
	}

	public SV(double val) { myType = SVal.DOUBLE; myDouble = val; }
	public void set(double val) { myType = SVal.DOUBLE; myDouble = val; }
	/**
	 * A LONG is widened, so new SV(3).getDouble() returns 3.0; any other type throws.
	 */
	public double getDouble()
	{
		if( myType == SVal.DOUBLE )
			return myDouble;
		if( myType == SVal.LONG )
			return myLong;
		else
			throw new RuntimeException("Retrieving DOUBLE from SV of type "+typeName());
	}
	
	public SV(boolean val) { myType = SVal.BOOLEAN; myBool = val; }
	public void set(boolean val) { myType = SVal.BOOLEAN; myBool = val; }	
	public boolean isTrue()
	{
		if( myType != SVal.BOOLEAN )
			throw new RuntimeException("Retrieving BOOLEAN from SV of type "+typeName());
		else
			return myBool;
	}

	/**
	 * Returns null when the object has no such attribute, and throws when this value is not an
	 * object.
	 */
	public SV get(String name)
	{
		if( myType == SVal.OBJECT )
		{
			return ((SO)obj).get(name);
		}
		else
			throw new RuntimeException("Attempting object attribute from SV of type "+typeName());
	}
	
	public SV get(int idx)
	{
		if( myType == SVal.ARRAY )
		{
			return ((SA)obj).get(idx);
		}
		else
			throw new RuntimeException("Attempting index into SV of type "+typeName());
	}
	
	public boolean isLong()
	{
		if( myType == SVal.LONG )
			return true;
		return false;
	}
	public boolean isDouble()
	{
		if( myType == SVal.DOUBLE )
			return true;
		return false;
	}
	public boolean isBoolean()
	{
		if( myType == SVal.BOOLEAN )
			return true;
		return false;
	}
	public boolean isString()
	{
		if( myType == SVal.STRING )
			return true;
		return false;
	}
	public boolean isSO()
	{
		if( myType == SVal.OBJECT )
			return true;
		return false;
	}
	public boolean isSA()
	{
		if( myType == SVal.ARRAY )
			return true;
		return false;
	}
	
	

	
	public SV(String val) { myType = SVal.STRING; obj = val; }
	public void set(String val) { myType = SVal.STRING; obj = val; }
	public String getString()
	{
		if( myType != SVal.STRING )
			throw new RuntimeException("Retrieving STRING from SV of type "+typeName());
		else
			return (String)obj;
	}
	
	/**
	 * A null SO gives a NULL-typed value, so an OBJECT-typed SV never holds null in obj; the SA
	 * constructor and both setters follow the same rule.
	 */
	public SV(SO val) { 
		if( val == null )
		{
			myType = SVal.NULL;
			obj = null;
		}
		else
		{
			myType = SVal.OBJECT;
			obj = val;
		}
	}
	public void set(SO val) {
		if( val == null )
		{
			myType = SVal.NULL;
			obj = null;
		}
		else
		{		
			myType = SVal.OBJECT;
			obj = val;
		}
	}
	public SO getSO()
	{
		if( myType != SVal.OBJECT )
			throw new RuntimeException("Retrieving OBJECT from SV of type "+typeName());
		else
			return (SO)obj;
	}
	
	public SV(SA val) { 
		if( val == null )
		{
			myType = SVal.NULL;
			obj = null;
		}
		else
		{
			myType = SVal.ARRAY;
			obj = val;
		}
	}
	public void set(SA val) { 
		if( val == null )
		{
			myType = SVal.NULL;
			obj = null;
		}
		else
		{		
			myType = SVal.ARRAY;
			obj = val;
		}
	}
	public SA getSA()
	{
		if( myType != SVal.ARRAY )
			throw new RuntimeException("Retrieving ARRAY from SV of type "+typeName());
		else
			return (SA)obj;
	}
	
	public String typeName()
	{
		switch (myType)
		{
			case LONG:
				return "LONG";
			case DOUBLE:
				return "DOUBLE";
			case BOOLEAN:
				return "BOOLEAN";
			case STRING:
				return "STRING";
			case OBJECT:
				return "OBJECT";
			case ARRAY:
				return "ARRAY";
			case NULL:
				return "NULL";
			case SVVAL:
				return null;
		}
		return null;		
	}
	
	/**
	 * Strings come out wrapped in double quotes, and this text is what modelString splices into
	 * templates, so "Hi {{name}}" with name "Bo" expands to Hi "Bo".
	 */
	public String toString()
	{
		switch (myType)
		{
			case LONG:
				return ""+myLong;
			case DOUBLE:
				return ""+myDouble;
			case BOOLEAN:
				return ""+myBool;
			case STRING:
				return "\""+obj+"\"";
			case OBJECT:
				return "{SO "+((SO)obj).myClass()+"}";
			case ARRAY:
				return "[SA size:"+((SA)obj).size()+"]";
			case NULL:
				return "NULL";
			case SVVAL:
				return null;
		}
		return null;
	}
	
	public void outJSON()
	{
		outJSON(null);
	}
	
	public void outJSON(String[] pkgs)
	{
		JSONWriter jw = new JSONWriter(pkgs,System.out);
		jw.write(this);
		jw.flush();
	}
	
	public void outSON()
	{
		outSON(null);
	}
	
	public void outSON(String[] pkgs)
	{
		SONWriter sw = new SONWriter(pkgs,System.out);
		sw.write(this);
		sw.flush();
	}
	
	public static SV json(String source)
	{
		return json(null,source);
	}

	
	public static SV json(String [] pkgs,String source)
	{
		JSONReader jr = new JSONReader(pkgs,source);
		return jr.read();
	}
	
	public static SV son(String source)
	{
		return son(null,source);
	}
	
	public static SV son(String [] pkgs,String source)
	{
		SONReader sr = new SONReader(pkgs,source);
		return sr.read();
	}
	
	public static SV url(String theURL)
	{
		return url(null,theURL);
	}
	
	/**
	 * The reader is chosen by the URL's suffix; any failure, including an unknown suffix, is
	 * printed to System.err and gives null. The try-with-resources block closes the stream.
	 */
	public static SV url(String [] pkgs, String theURL)
	{
		try( InputStream is = new URL(theURL).openStream() )
		{
			SparkReader sr;
			if( theURL.endsWith(".son"))
				sr = new SONReader(pkgs,is);
			else if( theURL.endsWith(".json"))
				sr = new JSONReader(pkgs,is);
			else
				throw new RuntimeException("invalid file extension");			
			return sr.read();
		}
		catch( Exception E )
		{
			System.err.println("Invalid URL "+theURL+" "+E.getMessage());
			return null;
		}
	}
	
	public static SV askFile()
	{
		return askFile(null);
	}

	/**
	 * Shows an open dialog filtered to .json and .son names, and reads the chosen file through url
	 * with a file: URL; cancelling gives null.
	 */
	public static SV askFile(String[] pkgs)
	{
		JFileChooser fc = new JFileChooser();
		FileFilter ff = new FileFilter()
		{
			  public boolean accept(File f)
			  {
			    if (f.getName().endsWith(".json"))
			      return true;
			    if (f.getName().endsWith(".son"))
				      return true;
			    return false;
			  }

			  public String getDescription()
			  {
			    return ".json or .son files";
			  }
		};
		fc.setFileFilter(ff);
		int returnVal = fc.showOpenDialog(null);
		if ( returnVal == JFileChooser.APPROVE_OPTION) 
		{
			return url(pkgs,"file:"+fc.getSelectedFile().getAbsolutePath());
		}
		return null;
	}
	
	/**
	 * v is the pattern and this is the candidate. Numbers match across LONG and DOUBLE, so LONG 2
	 * matches DOUBLE 2.0; an object pattern is run as a query by match(SO), an array pattern by
	 * match(SA), and a NULL pattern matches only a NULL value.
	 */
	public boolean match(SV v)
	{
		if( v == null )
			return false;
		switch(v.myType)
		{
			case LONG:
			{
				if( myType == SVal.LONG )
				{
					if( myLong == v.myLong )
						return true;
					return false;
				}
				if( myType == SVal.DOUBLE )
				{
					if( v.myLong == myDouble )
						return true;
					return false;
				}
				return false;
			}
			case DOUBLE:
			{
				if( myType == SVal.LONG )
				{
					if( myLong == v.myDouble )
						return true;
					return false;
				}
				if( myType == SVal.DOUBLE )
				{
					if( myDouble == v.myDouble )
						return true;
					return false;
				}
				return false;
			}
			case BOOLEAN:
			{
				if( myType == SVal.BOOLEAN )
				{
					if( myBool == v.myBool )
						return true;
					return false;
				}
				return false;
			}
			case STRING:
			{
				if( myType == SVal.STRING )
					return obj.equals(v.obj);
				return false;
			}
			case OBJECT:
			{
				return match(v.getSO());
			}
			case ARRAY:
			{
				return match(v.getSA());
			}
			case NULL:
			{
				if( myType == SVal.NULL )
					return true;
				return false;
			}
			case SVVAL:
			default:
				return false;
	
		}
	}
	
	/**
	 * Walks the pattern's attributes in their table order. A comparison key such as _ge settles
	 * the result at once, so no later attributes are checked. Class keys compare this object's
	 * class name, and other keys must name an attribute of this object that matches recursively.
	 * Any exception, such as getSO on a non-object, gives false. For example, pattern {_ge: 5}
	 * against LONG 7 gives compare 1, so the result is true.
	 */
	public boolean match(SO o)
	{
		String atts[] = o.attributes();
		try
		{
			for( String att : atts)
			{
				switch(att)
				{
					case "_ge": {
						int r = compare(o.get(att));
							
							if( r == BADCOMPARE )
								return false;
							if( r < 0 )
								return false;
							return true;
					}
					case "_gt": {
						int r = compare(o.get(att));
							
							if( r == BADCOMPARE )
								return false;
							if( r <= 0 )
								return false;
							return true;
					}
					case "_le": {
						int r = compare(o.get(att));
							
							if( r == BADCOMPARE )
								return false;
							if( r > 0 )
								return false;
							return true;
					}
					case "_lt": {
						int r = compare(o.get(att));
							
							if( r == BADCOMPARE )
								return false;
							if( r >= 0 )
								return false;
							return true;
					}
					case "_simpleClassName": {
						String className = o.getString(att);
							if( ! getSO().getClass().getSimpleName().equals(className))
								return false;
							break;
					}
					case "_fullClassName": {
						String className = o.getString(att);
							if( ! getSO().getClass().getName().equals(className))
								return false;
							break;
					}
					default: {
							SV el = getSO().get(att);
							if( el == null )
								return false;
							if( ! el.match(o.get(att)))
								return false;
						}
				}
			}
			return true;
		}
		catch( Exception E )
		{
			return false;
		}

	}

	/**
	 * An empty pattern array matches any value; otherwise one matching element is enough.
	 */
	public boolean match(SA a)
	{
		if( a.size() <= 0 )
			return true;
		for( int i=0;i<a.size();i++)
		{
			if( match(a.get(i)))
				return true;
		}
		return false;
	}
	
	/**
	 * Orders this value against av: -1, 0 or 1 for numbers of either type, String.compareTo for
	 * two strings, and BADCOMPARE for any other pairing.
	 */
	private int compare(SV av)
	{
		switch(av.myType)
		{
			case LONG:
			{
				if( myType == SVal.LONG )
				{
					if( myLong < av.myLong )
						return -1;
					if( myLong == av.myLong )
						return 0;
					return 1;
				}
				if( myType == SVal.DOUBLE )
				{
					if( myDouble < av.myLong )
						return -1;
					if( myDouble == av.myLong )
						return 0;
					return 1;
				}
				return BADCOMPARE;
			}
			case DOUBLE:
			{
				if( myType == SVal.LONG )
				{
					if( myLong < av.myDouble )
						return -1;
					if( myLong == av.myDouble )
						return 0;
					return 1;
				}
				if( myType == SVal.DOUBLE )
				{
					if( myDouble < av.myDouble )
						return -1;
					if( myDouble == av.myDouble )
						return 0;
					return 1;
				}
				return BADCOMPARE;
			}
			case STRING:
			{
				if( myType == SVal.STRING )
				{
					return ((String)obj).compareTo((String)av.obj);
				}
				return BADCOMPARE;
			}
			default:
				return BADCOMPARE;	
		}
	}
	
	
	/**
	 * Unlike match, the types must be identical, so LONG 2 does not equal DOUBLE 2.0; strings,
	 * objects and arrays compare by reference.
	 */
	public boolean equals(SV v)
	{
		if( myType != v.myType )
			return false;
		switch( myType )
		{
			case LONG:
			{
				if( myLong == v.myLong )
					return true;
				return false;
			}
			case DOUBLE:
			{
				if( myDouble == v.myDouble )
					return true;
				return false;
			}
			case BOOLEAN:
			{
				if( myBool == v.myBool )
					return true;
				return false;
			}
			case STRING:
			case OBJECT:
			case ARRAY:
			{
				if( obj == v.obj )
					return true;
				return false;
			}
			case NULL:
			{
				return true;
			}
			case SVVAL:
			default:
				return false;
		}
	}

	/**
	 * Strings, objects and arrays produce new values; booleans, numbers and NULL return this same
	 * instance, so the result can share those leaves with the source.
	 */
	public SV expand(SO model)
	{
		switch (myType)
		{
			case STRING:
				return expand((String)obj,model);
				
			case OBJECT:
				return new SV(expand((SO)obj,model));
				
			case ARRAY:
				return new SV(expand((SA)obj,model));
								
			case BOOLEAN:
			case DOUBLE:
			case LONG:
			case NULL:
			case SVVAL:
			default:
				return this;
		}
	}
	
	
/////////////////////////////////////////////////////////////
// private - internal data 
/////////////////////////////////////////////////////////////
	private SVal myType;
	/**
	 * Only the field selected by myType is meaningful; the others keep whatever was last written
	 * to them.
	 */
	private long myLong;
	private double myDouble;
	private boolean myBool;
	private Object obj;
	
/////////////////////////////////////////////////////////////
// private - internal local methods 
/////////////////////////////////////////////////////////////

	private static final int BADCOMPARE = -100;
	
	/**
	 * A trimmed string that is a single placeholder, such as " {{n}} " with n LONG 5, returns the
	 * model value itself, keeping its type LONG. Otherwise each placeholder's text is spliced in,
	 * so "n={{n}}" becomes STRING "n=5".
	 */
	private SV expand(String s,SO model)
	{	
		String st = s.trim();
		if( st.startsWith("{{") && st.endsWith("}}"))
		{
			String path = st.substring(2,st.length()-2);
			return modelValue(path,model);			
		}
		String rslt = "";
		int open,close;
		while( (open = st.indexOf("{{")) >= 0 )
		{
			rslt += st.substring(0,open);
			close = st.indexOf("}}");
			// With no closing braces left, only the text gathered so far is returned and the rest
			// of the string is dropped.
			if( close <= 0 )
				return new SV(rslt);
			String path = st.substring(open+2,close);
			rslt += modelString(path,model);
			st = st.substring(close+2);
		}
		rslt += st;	
		return new SV(rslt);
	}
	
	
	/**
	 * Splits the path on dots and looks each name up in turn, moving into a value only when it is
	 * an object; a non-object in the middle leaves m unchanged for the next name. Any missing name
	 * gives NULL.
	 */
	private SV modelValue(String path,SO model)
	{
		String [] props = path.split("\\.");
		
		SO m = model;
		SV v = new SV();
		for(int i=0;i<props.length;i++)
		{
			v = m.get(props[i]);
			// A name that is missing from the model gives the NULL value.
			if( v == null )
				return new SV();
			if( v.isSO())
				m = v.getSO();
		}
		return v;
	}
	
	private String modelString(String path,SO model)
	{
		return modelValue(path,model).toString();
	}
	
	/**
	 * Needs a public no-argument constructor; any reflection failure gives null.
	 */
	private SO newSameAs(SO obj)
	{
		try
		{
			return (SO) obj.getClass().getConstructor().newInstance();
		}
		catch(Exception E)
		{
			
		}
		return null;
	}
	
	/**
	 * The result's set calls attach each nested object or array copy to the new object as its
	 * parent.
	 */
	private SO expand(SO obj,SO model)
	{
		String atts[] = obj.attributes();
		SO rslt = newSameAs(obj);
		// A class that can't be built again gives a plain SObj with the same attributes.
		if( rslt == null )
			rslt = new SObj();

		for( String att : atts)
		{
			rslt.set(att, obj.get(att).expand(model));
		}
		return rslt;
	}
	
	/**
	 * The copy is always an SArray, whatever class obj is.
	 */
	private SA expand(SA obj,SO model)
	{
		SArray sa = new SArray();
		for(int i=0;i<obj.size();i++)
		{
			sa.add(obj.get(i).expand(model));
		}
		return sa;
	}	
}
