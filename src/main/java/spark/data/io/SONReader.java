package spark.data.io;

import java.io.InputStream;

import spark.data.SA;
import spark.data.SO;
import spark.data.SV;
import org.json.JSONTokener;

/**
 * A Spark Object Notation reader
 */
public class SONReader implements SparkReader
{	
	/**
	 * SON is JSON-like text in which an object may be prefixed by a type name, as in Point{x:1},
	 * and keys are bare words.
	 */
	private TypeFactory myFactory; 
	private JSONTokener t;
	
	/**
	 * Construct a SONReader that will use the SObj default type for all objects.
	 */
	public SONReader()
	{
		myFactory = new TypeFactorySimple();
		t = null;
	}

	/**
	 * Construct a SONReader that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the types
	 */
	public SONReader(String typePackageList[])
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		t = null;
	}
	
	/**
	 * Construct a SONReader that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the types
	 * @param in				a source stream
	 */
	public SONReader(String typePackageList[], InputStream in)
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		setSource(in);
	}

	/**
	 * Construct a SONReader that will use the SObj default type for all objects.
	 * @param in				a source string
	 */
	public SONReader(String in)
	{
		myFactory = new TypeFactorySimple();
		setSource(in);
	}
	
	/**
	 * Construct a SONReader that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the types
	 * @param in						a source string
	 */
	public SONReader(String typePackageList[], String in)
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		setSource(in);
	}

	@Override
	public void setTypeFactory(TypeFactory factory) {myFactory = factory;}

	@Override
	public TypeFactory getTypeFactory() {return myFactory;}

	@Override
	public void setSource(InputStream source) {t = new JSONTokener(source);}

	@Override
	public void setSource(String source) {t = new JSONTokener(source);}
	
	/**
	 * Only a letter or underscore starts a word. Digits, quotes and '-' go to value parsing
	 * instead.
	 */
	private boolean startsID(char c)
	{
		if (c == '_') return true;
		if (Character.isAlphabetic(c)) return true;
		return false;
	}
	
	@Override
	public SV read()
	{
		char c = t.nextClean();
		if (startsID(c))
		{
			// can be either a class name or a bare string
			t.back();
			// A one-character lookahead follows the word: '{' means the word named the object's
			// type.
			Object to = t.nextValue();
			if (to instanceof String)
			{
				c = t.nextClean();
				if (c == '{')
				{
					t.back();
					return readObj((String) to);
				}
				// The peeked character is pushed back so the caller still sees the separator.
				t.back();
				return new SV( (String) to );
			}
			// to is not a string so it must be null, true, or false
			return objToValue(to);	
		}
		// an unnamed object
		if (c == '{')
		{
			t.back();
			// An object without a name is built with the empty type name.
			return readObj("");
		}
		if (c == '[')
		{
			t.back();
			return readArray();
		}
		// a value that is not null true or false
		t.back();

		return readValue();
	}
	
	private SV readObj(String typeName)
	{
		// The tokener must be positioned at '{'. Any other character makes this return null.
		char c = t.next();
		if (c == '{')
		{
			SO so = myFactory.makeObject(typeName);
			// An unresolvable type name is reported as a syntax error rather than producing a null
			// object.
			if (so == null) throw t.syntaxError(typeName + " is not a valid class name");
			while (true)
			{
				c = t.nextClean();
				if (startsID(c))
				{
					t.back();
					// The key is all the text up to ':', and the following next() consumes the ':'
					// itself.
					String key = t.nextTo(':');
					c = t.next();
					// Values are read through read(), so nested typed objects, arrays and bare
					// words all work as attribute values.
					SV value = read();
					try{so.set(key, value);}
					catch(Exception E) {throw t.syntaxError("attribute set failure in class "+so.getClass().getName()+ " with key "+key+" and value "+value);}

					c = t.nextClean();
					if (c == '}') break;
					if (c != ',')
					{
						throw t.syntaxError("SON object must end with } or be separated by ,");
					}
					// we saw , which will get continued by looking to see if attribute after next time around
				}
				else if (c == '}') break;
				// Any other character, including the end of input, cannot start a key.
				else throw t.syntaxError("SON object key must start with a letter or _");
			}
			return new SV(so);	
		}
		return null;
	}

	private SV readArray()
	{
		char c = t.next();
		if (c == '[')
		{
			int i = 0;
			SA a = myFactory.makeArray();
			while (true)
			{
				c = t.nextClean();
				// As in readObj, a ']' where an element would start ends the array, so [] is empty.
				if (c == ']') break;
				if (startsID(c))
				{
					t.back();
					// A bare word in an array ends at ',', ']' or '{'. In [Point{x:1}] the word is
					// "Point" and is read as a type name.
					String name = t.nextTo(",]{");
					if (name.equals("true")) a.set(i++, new SV(true));
					else if (name.equals("false")) a.set(i++, new SV(false));
						else if (name.equals("null")) a.set(i++, new SV());
							else
							{
								// This peeks at one character and pushes it back: '{' makes the
								// word a type name, and anything else makes it a string.
								if (t.next() == '{')
								{
									t.back();
									a.set(i++, readObj(name));
								}
								else
								{
									t.back();
									a.set(i++, new SV(name));
								}
							}
				}
				else
					if (c == '[')
					{
						t.back();
						a.set(i++, readArray());
					}
					else if (c == '{')
					{
						t.back();
						a.set(i++,readObj(""));
					}
					else
					{
						t.back();
						// Quoted strings and numbers are parsed here.
						a.set(i++,objToValue(t.nextValue()));
					}
				c = t.nextClean();
				if (c == ']') break;
				if (c != ',')
				{
					// Unlike in objects, every array element must be followed by ',' or ']'.
					throw t.syntaxError("expecting ,");
				}
			}
			return new SV(a);	
		}
		return null;
	}
	
	private SV readValue()
	{
		return objToValue(t.nextValue());
	}
	
	/**
	 * Integer is widened to long. Any type not listed becomes the null SV.
	 */
	private SV objToValue(Object o)
	{
		if (o instanceof Long)
			return new SV( (Long) o);
		else
			if (o instanceof Integer)
				return new SV( (long) (Integer) o );
			else
				if (o instanceof Double)
					return new SV( (Double) o );
				else
					if (o instanceof Boolean)
						return new SV( (Boolean) o );
					else
						if (o instanceof String)
							return new SV( (String) o );
						else
							return new SV();
	}
	
}
