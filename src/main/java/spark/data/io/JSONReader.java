package spark.data.io;

import java.io.InputStream;

import spark.data.SA;
import spark.data.SO;
import spark.data.SV;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The Spark reader for JSON
 */
public class JSONReader implements SparkReader
{
	private TypeFactory myFactory;
	private JSONTokener myin;

	/**
	 * Construct a JSONReader that will use the SObj default type for all objects.
	 */
	public JSONReader()
	{
		myFactory = new TypeFactorySimple();
		myin = null;
	}

	/**
	 * Construct a JSONReader that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the types
	 */
	public JSONReader(String typePackageList[])
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		myin = null;
	}
	
	/**
	 * Construct a JSONReader that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the types
	 * @param in				a source stream
	 */
	public JSONReader(String typePackageList[], InputStream in)
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		setSource(in);
	}

	/**
	 * Construct a JSONReader that will use the SObj default type for all objects.
	 * @param in				a source string
	 */
	public JSONReader(String in)
	{
		myFactory = new TypeFactorySimple();
		setSource(in);
	}
	
	/**
	 * Construct a JSONReader that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the types
	 * @param in						a source string
	 */
	public JSONReader(String typePackageList[], String in)
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		setSource(in);
	}

	@Override
	public void setTypeFactory(TypeFactory factory) {myFactory = factory;}

	@Override
	public TypeFactory getTypeFactory() {return myFactory;}

	@Override
	public void setSource(InputStream source) {myin = new JSONTokener(source);}
	
	@Override
	public void setSource(String source) {myin = new JSONTokener(source);}

	@SuppressWarnings("deprecation")
	@Override
	public SV read()
	{
		// The top level must be a JSON object. Arrays and bare values are reached only as
		// attribute values, through load and objToValue.
		JSONObject ob = new JSONObject(myin);
		return load(ob);
	}
	
	private SV load(JSONObject jo)
	{
		// optString yields an empty name when "_class" is absent, and both factories treat an
		// empty name as the plain SObj type.
		String typeName = jo.optString("_class");
		SO so = myFactory.makeObject(typeName);
		for (String att:jo.keySet())
		{
			// "_class" has already been used to choose the type, so it is not copied into the
			// object as an attribute.
			if (att.equals("_class")) continue;
			so.set(att, objToValue(jo.get(att)));
		}
		return new SV(so);
	}

	private SV load(JSONArray ja)
	{
		SA sa = myFactory.makeArray();
		// Each element keeps its index, so the order of the source array is preserved.
		for (int i = 0; i < ja.length(); i++)
			sa.set(i, objToValue(ja.get(i)));	
		return new SV(sa);
	}

	/**
	 * Integer is widened to long, so every integral value becomes a LONG. Any other type, such as
	 * the tokener's null marker, becomes the null SV.
	 */
	private SV objToValue(Object atVal)
	{
		SV v = null;
		if (atVal instanceof JSONObject)
			v = load( (JSONObject) atVal);
		else
			if (atVal instanceof JSONArray)
				v = load( (JSONArray) atVal);
			else
				if (atVal instanceof Long)
					v = new SV( (Long) atVal);
				else
					if (atVal instanceof Integer)
						v = new SV( (long) (Integer) atVal );
					else
						if (atVal instanceof Double)
							v = new SV( (Double) atVal );
						else
							if (atVal instanceof Boolean)
								v = new SV( (Boolean) atVal );
							else
								if (atVal instanceof String)
									v = new SV( (String) atVal );
								else
									return new SV();
		return v;
	}
}
