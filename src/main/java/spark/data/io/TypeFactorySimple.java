package spark.data.io;

import spark.data.SA;
import spark.data.SArray;
import spark.data.SO;
import spark.data.SObj;
import spark.data.SV;
import spark.data.SVal;

/**
 * Every object is a SObj, and its type name is carried in the "type" attribute.
 */
public class TypeFactorySimple implements TypeFactory
{
	/**
	 * This factory reads every object as a SObj. When an extName is given,
	 * the attribute "type" is set to the extName. 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public SO makeObject(String externalTypeName)
	{
		SO so = new SObj();
		// An empty name adds no "type" attribute.
		if (externalTypeName != null && externalTypeName.length() > 0) 
			so.set("type",externalTypeName);
		return so;
	}
	
	@Override
	public SA makeArray() { return new SArray();}

	@SuppressWarnings("deprecation")
	@Override
	public String externalTypeName(SO obj)
	{
		// Any string-valued "type" attribute is treated as the type name, including one that was
		// set directly. It is written both as the type and as an attribute.
		SV typeName = obj.get("type");
		if (typeName != null && typeName.type() == SVal.STRING)
			return typeName.getString();
		else return "";
	}
}
