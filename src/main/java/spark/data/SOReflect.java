/*
 * Exposes a Java object's public instance fields and public getters, with their setters, as SO
 * attributes; any other name is handled by the SObj base. The first access on a subclass scans its
 * class once into a ClassDesc, cached in a static table shared by all instances of that class. get
 * and set look the name up there and hand the value to its AttDesc, which converts between SV and
 * the field's or method's Java type. set then reparents any object or array value to this object.
 */
package spark.data;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

// Serializable object whose attributes come from its public fields and getter/setter methods, found by reflection.
public class SOReflect extends SObj {
	/**
	 * Describes one reflected attribute: its SVal kind, plus either the field to access directly
	 * (isField) or the getter and a setter that may be null.
	 */
	private class AttDesc {
		String name;
		SVal type;
		boolean isField;
		Field field;
		Method setter;
		Method getter;

		public AttDesc(String attName,SVal attType,Field field) {
			this.name = attName;
			this.type = attType;
			this.field = field;
			isField = true;
		}

		public AttDesc(String attName,SVal attType,Method getMethod,Method setMethod) {
			this.name = attName;
			this.type = attType;
			this.getter = getMethod;
			this.setter = setMethod;
			isField = false;
		}

		public SV get(Object thisObj)
		{
			if (isField) return getField(thisObj);
			else return fromGetter(thisObj);
		}

		public void set(Object obj,SV val)
		{
			if (isField) setField(obj,val);
			else useSetter(obj,val);
		}

		/**
		 * Reads the field as the Java type chosen for this attribute. A null object, array or SV
		 * field yields an empty SV, the same value setNull stores, and reflection errors are
		 * rethrown as RuntimeException keeping only the message.
		 */
		private SV getField(Object thisObj)
		{
			try {
				switch(type) {
				case LONG:
					return new SV(field.getLong(thisObj));
				case DOUBLE:
					return new SV(field.getDouble(thisObj));
				case BOOLEAN:
					return new SV(field.getBoolean(thisObj));
				case STRING:
					return new SV((String)field.get(thisObj));
				case OBJECT:
					Object o = field.get(thisObj);
					if (o == null) return new SV();
					return new SV((SO)o);
				case ARRAY:
					Object a = field.get(thisObj);
					if (a == null) return new SV();
					return new SV((SA)a);
				case SVVAL:
					Object v = field.get(thisObj);
					if (v == null) return new SV();
					return (SV) v;
				}
			}
			catch(Exception E) {
				throw new RuntimeException(E.getMessage());
			}
			return null;
		}

		private void setField(Object obj,SV val)
		{
			try {
				switch(type) {
				case LONG:
					field.setLong(obj, val.getLong());
					return;
				case DOUBLE:
					// A DOUBLE attribute accepts a DOUBLE or a LONG SV, widening e.g. 3 to 3.0;
					// any other type leaves the field unchanged without error.
					if (val.type() == SVal.DOUBLE) {
						field.setDouble(obj, val.getDouble());
						return;
					}
					else if (val.type() == SVal.LONG) {
						field.setDouble(obj, val.getLong());
						return;
					}
					return;
				case BOOLEAN:
					field.setBoolean(obj, val.isTrue());
					return;
				case STRING:
					field.set(obj, val.getString());
					return;
				case OBJECT: {
						if (val.type() == SVal.NULL) {
							field.set(obj, null);
							return;
						}
						field.set(obj, val.getSO());
						return;
					}
				case ARRAY: {
						if (val.type() == SVal.NULL) {
							field.set(obj, null);
							return;
						}
						field.set(obj, val.getSA());
						return;
					}
				case SVVAL:
					field.set(obj, val);
					return;
				}
			}
			catch(Exception E) {
				throw new RuntimeException(E.getMessage());
			}
		}
		
		private SV fromGetter(Object obj)
		{
			try {
				// The getter is called with no arguments, a null result becomes an empty SV, and
				// boxed results are cast to the wrapper of the declared type.
				Object o = getter.invoke(obj);
				if (o == null) return new SV();
				switch(type) {
				case LONG:
					return new SV((Long)o);
				case DOUBLE:
					return new SV((Double) o);
				case BOOLEAN:
					return new SV((Boolean) o);
				case STRING:
					return new SV((String)o);
				case OBJECT:
					return new SV((SO)o);
				case ARRAY:
					return new SV((SA)o); 
				case SVVAL:
					return (SV)o;
				default:
					return null;
				}
			}
			catch(Exception E) {
				throw new RuntimeException(E.getMessage());
			}
		}

		private void useSetter(Object obj,SV val)
		{
			// A getter without a matching setter makes the attribute read-only, and writing it
			// raises a RuntimeException naming the attribute and class.
			if (setter == null) throw new RuntimeException("cannot set field " + name + " in class " + obj.getClass().getCanonicalName());
			try {
				switch(type) {
				case LONG:
					setter.invoke(obj,new Long(val.getLong()));
					return;
				case DOUBLE:
					if (val.type() == SVal.DOUBLE) {
						setter.invoke(obj,new Double(val.getDouble()));
						return;
					}
					else if (val.type() == SVal.LONG) {
						setter.invoke(obj,new Double(val.getLong()));
						return;
					}
					return;
				case BOOLEAN:
					setter.invoke(obj,new Boolean(val.isTrue()));
					return;
				case STRING:
					setter.invoke(obj,val.getString());
					return;
				case OBJECT:
					if (val.type() == SVal.NULL) {
						setter.invoke(obj,(Object)null);
						return;
					}
					setter.invoke(obj,val.getSO());
					return;
				case ARRAY:
					if (val.type() == SVal.NULL) {
						setter.invoke(obj,(Object)null);
						return;
					}
					setter.invoke(obj,val.getSA());
					return;
				case SVVAL:
					setter.invoke(obj,val);
					return;
				}
			}
			catch(Exception E) {
				throw new RuntimeException(E.getMessage());
			}
		}
	}

	/**
	 * Maps attribute names to descriptors for one class. Fields are scanned before methods, so a
	 * getter-derived name equal to a field name replaces the field's entry.
	 */
	private class ClassDesc {
		Hashtable<String,AttDesc> atts = new Hashtable<String,AttDesc>();

		public ClassDesc(Class<?> cls)
		{
			for (Field f : cls.getFields()) generateFieldAtt(f,cls);
			for (Method m : cls.getMethods()) generateMethodAtt(m,cls);
		}

		private void generateFieldAtt(Field f,Class<?> cls)
		{
			// Only non-static public fields of type long, double, boolean or String, or assignable
			// to SO, SA or SV, become attributes; an int field is skipped.
			if (Modifier.isStatic(f.getModifiers())) return;

			Class<?> fieldClass = f.getType();
			String fieldName = f.getName();

			if (fieldClass == long.class) atts.put(f.getName(),new AttDesc(fieldName,SVal.LONG,f));
			else if (fieldClass == double.class) atts.put(f.getName(),new AttDesc(fieldName,SVal.DOUBLE,f));
			else if (fieldClass == boolean.class) atts.put(f.getName(),new AttDesc(fieldName,SVal.BOOLEAN,f));
			else if (fieldClass == String.class) atts.put(f.getName(),new AttDesc(fieldName,SVal.STRING,f));
			else if (SO.class.isAssignableFrom(fieldClass)) atts.put(f.getName(),new AttDesc(fieldName,SVal.OBJECT,f));
			else if (SA.class.isAssignableFrom(fieldClass)) atts.put(f.getName(),new AttDesc(fieldName,SVal.ARRAY,f));
			else if (SV.class.isAssignableFrom(fieldClass)) atts.put(f.getName(),new AttDesc(fieldName,SVal.SVVAL,f));
		}

		private void generateMethodAtt(Method getter,Class<?> cls)
		{
			String name = getter.getName();
			if (!name.startsWith("get")) return;

			if (getter.getParameterTypes().length > 0) return;

			if (Modifier.isStatic(getter.getModifiers())) return;

			Class<?> rslt = getter.getReturnType();
			String setterName = "set" + name.substring(3);
			Method setter;
			try {
				// The setter must take exactly the getter's return type; if none exists or it is
				// static, setter stays null.
				setter = cls.getMethod(setterName,new Class<?>[] { rslt });
			}
			catch(Exception E) { setter = null; }

			if ((setter != null) && Modifier.isStatic(setter.getModifiers())) setter = null;
			// Drops get and lowercases the next letter, e.g. getFooBar gives fooBar.
			// Object.getClass returns Class, which matches no branch below and adds nothing.
			String fieldName = Character.toLowerCase(name.charAt(3)) + name.substring(4);

			if (rslt == long.class) atts.put(fieldName,new AttDesc(fieldName,SVal.LONG,getter,setter));
			else if (rslt == double.class) atts.put(fieldName,new AttDesc(fieldName,SVal.DOUBLE,getter,setter));
			else if (rslt == boolean.class) atts.put(fieldName,new AttDesc(fieldName,SVal.BOOLEAN,getter,setter));
			else if (rslt == String.class) atts.put(fieldName,new AttDesc(fieldName,SVal.STRING,getter,setter));
			else if (SO.class.isAssignableFrom(rslt)) atts.put(fieldName,new AttDesc(fieldName,SVal.OBJECT,getter,setter));
			else if (SA.class.isAssignableFrom(rslt)) atts.put(fieldName,new AttDesc(fieldName,SVal.ARRAY,getter,setter));
			else if (SV.class.isAssignableFrom(rslt)) atts.put(fieldName,new AttDesc(fieldName,SVal.SVVAL,getter,setter));
		}
	}

	/**
	 * Keyed by runtime class and shared by every instance, so each subclass is scanned once.
	 */
	private static Hashtable<Class<?>,ClassDesc> descs = new Hashtable<Class<?>,ClassDesc>();

	private ClassDesc getDesc()
	{
		ClassDesc cd = descs.get(this.getClass());
		if (cd == null) {
			cd = new ClassDesc(this.getClass());
			descs.put(this.getClass(),cd);
		}
		return cd;
	}

	public String myClass() {
		return this.getClass().getName();
	}

	public SV get(String name)
	{
		ClassDesc cd = getDesc();
		AttDesc att = cd.atts.get(name);
		// Names with no reflected attribute fall through to the base object's own storage.
		if (att == null) return super.get(name);
		return att.get(this);
	}

	public void setNull(String name)
	{
		this.unParent(name);
		this.set(name, new SV());
	}

	public void set(String name,SV val)
	{
		this.unParent(name);
		ClassDesc cd = getDesc();
		AttDesc att = cd.atts.get(name);
		// Reflected attributes write through to their field or setter and other names go to base
		// storage; either way an object or array value is reparented afterwards.
		if (att == null) super.set(name,val);
		else att.set(this,val);
		if (val != null) {
			switch(val.type()) {
			case OBJECT:
				SO so = val.getSO();
				if (so != null) { so.newParent(this); } 
				break;
			case ARRAY:
				SA sa = val.getSA();
				if (sa != null) { sa.newParent(this); }
				break;
			default:
				break;
			}
		}
	}

	// Get array of attribute names
	public String[] attributes() {
		ClassDesc cd = getDesc();
		// Base names fill the front of the result and reflected names follow in the table's
		// iteration order.
		String[] superAtts = super.attributes();
		int newSize = superAtts.length + cd.atts.size();
		String[] myAtts = new String[newSize];
		for (int i = 0; i < superAtts.length; i++) 
			myAtts[i] = superAtts[i];
		int next = superAtts.length;  
		for (String at : cd.atts.keySet()) {
			myAtts[next++] = at;
		}
		return myAtts;
	}
}
