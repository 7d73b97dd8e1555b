package spark.data.io;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import spark.data.SA;
import spark.data.SArray;
import spark.data.SO;
import spark.data.SObj;

/**
 * This class is intended to be used as an argument to SparkReaders and SparkWriters
 * 
 * This class makes SOs and SAs. When makeObject is called then externalTypeName is interpreted
 * as a class name. If a list of packages was specified when this factory was constructed, the
 * name is looked up in those packages and names containing a period are rejected. Otherwise
 * the string is used as a fully qualified class name. In either case, if the class is not found
 * then null is returned.
 * 
 *
 */
public class TypeFactoryReflect implements TypeFactory
{
	/**
	 * Misses are cached as false along with hits, so a name that fails once is never looked up
	 * again.
	 */
	private Hashtable<String,Boolean> validExtName = new Hashtable<String,Boolean>();
	private Hashtable<String,Constructor<?>> extNameToCon = new Hashtable<String,Constructor<?>>();
	private Hashtable<Class<?>,String> classToExtName = new Hashtable<Class<?>,String>();
	private String packageList[];
	
	/**
	 * Construct a TypeFactoryReflect with a default list of packages for both reading and
	 * writing the test frames. Use empty string "" for a type name when no type is specified 
	 * in the frame. This allows the user to map empty string to user-defined type. 
	 * 
	 * @param packages		the list of packages in which to search for type names
	 */
	public TypeFactoryReflect(String packages[])
	{
		packageList = packages;
		try
		{
			// The empty name is registered as SObj in both directions, so makeObject("") and
			// externalTypeName(SObj) agree.
			Constructor<?> con = SObj.class.getConstructor();
			extNameToCon.put("", con);
		}
		catch (Exception e) {}
		validExtName.put("", true);
		classToExtName.put(SObj.class,"");
	}
	
	@Override
	public SO makeObject(String externalTypeName)
	{
		SO so = null;
		// A null or empty name always gives a new SObj without touching the caches.
		if (externalTypeName == null || externalTypeName.length() == 0) return new SObj();

		// The externalTypeName is really a class name here. See if it can be resolved to 
		// a fully qualified name and a Class object. If not return null
		
		Boolean valid = validExtName.get(externalTypeName);
		Class<?> cls = null;
		Constructor<?> con = null;
		String internalTypeName = externalTypeName; // by default we assume it is ok
		if (valid == null)  // we haven't seen this name before, need to go look for it	
		{
			if (packageList != null)  // use it to search for the class
			{
				// With a package list, a dotted name is refused and cached as invalid.
				if (externalTypeName.contains("."))
				{	// qualified names are not accepted with a package list
					validExtName.put(externalTypeName,false);
					return null;
				}
				else
					for (String pkg: packageList)
					{
						cls = null;
						internalTypeName = pkg+"."+externalTypeName;
						// Passing false loads the class without initializing it.
						try{cls = Class.forName(internalTypeName, false, TypeFactoryReflect.class.getClassLoader());}
						catch (Exception e) {}
						if (cls != null) break;
					}
				if (cls == null) 
				{
					validExtName.put(externalTypeName,false);
					return null;
				}
			}
			else // try it as a direct class name without a package list
			{
				try {cls = Class.forName(externalTypeName, false, TypeFactoryReflect.class.getClassLoader());} 
				catch (Exception E)
				{
					validExtName.put(externalTypeName,false);
					return null;
				}
			}
			// Only SO subtypes are accepted; any other class is cached as invalid.
			if (SO.class.isAssignableFrom(cls)) 
			{		
				validExtName.put(externalTypeName,true);
				// A public no-argument constructor is required. It is cached together with the
				// reverse class-to-name mapping that writers use.
				try {con = cls.getConstructor();}
				catch (Exception E) 
				{
					validExtName.put(externalTypeName,false);
					return null;
				}
				extNameToCon.put(externalTypeName, con);
				classToExtName.put(cls,externalTypeName);
				try
				{
					Object o = con.newInstance();
					if (o instanceof SO) 
						so = (SO) o;
					return so;
				}
				catch (Exception E)
				{
					validExtName.put(externalTypeName,false);
					return null;
				}
			}
			else validExtName.put(externalTypeName,false); 	
		}	
		else
		{	
			// A cached valid name reuses the stored constructor. A cached false falls through to
			// null.
			if (valid)
			{
				con = extNameToCon.get(externalTypeName);
				try
				{
					Object o = con.newInstance();
					if (o instanceof SO) 
						so = (SO) o;
					return so;
				}
				catch (Exception E){return null;}
			}
		}
		return null;
	}

	@Override
	public SA makeArray() {return new SArray();}

	@Override
	public String externalTypeName(SO obj) 
	{
		Class<?> cls = obj.getClass();
		String clsName = cls.getName();
		
		// A plain SObj is always written without a type name.
		if (obj.getClass().equals(SObj.class)) return "";

		// Cache keys are external names. Without a package list these equal the full class name,
		// so this lookup succeeds; with a list it falls through to the package scan.
		Boolean valid = validExtName.get(clsName);
		if (valid != null && valid == true)
			return classToExtName.get(cls);
		
		if (packageList == null) 
		{
			// we don't have a list of desired package
			// just return the full class path name
			return clsName;
		}
		
		// we do have a list of package names
		String pkgName = cls.getPackage().getName();
		String simpleName = cls.getSimpleName();
		// Only classes directly in a listed package get their simple name. A class in a subpackage
		// of one gives null.
		for (String pk: packageList)
			if (pk.equals(pkgName))
			{
				validExtName.put(simpleName, true);	
				try {
					Constructor<?> con = cls.getConstructor();
					extNameToCon.put(simpleName, con);
					classToExtName.put(cls,simpleName);
					return simpleName;
				} catch (Exception E) {
					validExtName.put(simpleName, false);
					return null;
				}
			}
		// A null result makes writers leave the type name out. Only the full name is cached as
		// invalid, so a listed class with the same simple name can still be read.
		validExtName.put(clsName,false);
		return null;	
	}

}
